/*
 * Runs on every server player tick to drive a separate shikigami spawning schedule while the
 * player's Ten Shadows domain expansion is active. In the START phase it records the UUIDs of the
 * owned domain entities and the domain effect's remaining duration. In the END phase it discards
 * owned domain entities that are not in that record, then (for skill_domain 6) spawns its own
 * copies on multiples of that duration, based on TenShadowsTechnique states and advancements.
 * Persistent-data flags mark the active span and whether the opening 200-slot spawn happened, and
 * are cleared when the domain stops. Suppression in END relies on START having stored a baseline
 * earlier in the same tick.
 */
package com.lanlaza.cursedkeys.compat;

import com.lanlaza.cursedkeys.network.CursedKeysNetwork;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ChimeraShadowGardenActiveProcedure;
import net.mcreator.jujutsucraft.procedures.ChimeraShadowGardenSetProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * Static-only event handler; the private constructor prevents instances.
 */
public final class ChimeraShadowGardenShikigamiStateHandler
{
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ACTIVE_MARKER = "JjckChimeraShadowGardenActive";
    private static final String INITIAL_200_SLOT_SPAWNED = "JjckChimeraShadowGardenInitial200SlotSpawned";
    private static final String LEGACY_ELIGIBLE_MASK = "JjckChimeraShadowGardenEligibleMask";
    private static final String LEGACY_DESTROYED_STATE_PREFIX = "JjckChimeraShadowGardenDestroyedState";
    /**
     * Technique numbers whose legacy snapshots are restored; each number is also the bit position
     * checked in the legacy mask.
     */
    private static final int[] LEGACY_TEMPORARY_STATES = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14};
    private static final ResourceLocation DIVINE_DOGS_ADVANCEMENT =
        new ResourceLocation("jujutsucraft", "skill_divine_dogs");
    private static final ResourceLocation NUE_ADVANCEMENT =
        new ResourceLocation("jujutsucraft", "skill_nue");
    private static final ResourceLocation TOAD_ADVANCEMENT =
        new ResourceLocation("jujutsucraft", "skill_toad");
    private static final ResourceLocation MAX_ELEPHANT_ADVANCEMENT =
        new ResourceLocation("jujutsucraft", "skill_max_elephant");
    private static final ResourceLocation PIERCING_OX_ADVANCEMENT =
        new ResourceLocation("jujutsucraft", "skill_piercing_ox");
    private static final ResourceLocation TIGER_FUNERAL_ADVANCEMENT =
        new ResourceLocation("jujutsucraft", "skill_tiger_funeral");
    private static final ResourceLocation MAHORAGA_ADVANCEMENT =
        new ResourceLocation("jujutsucraft", "skill_mahoraga");
    /**
     * Shared per-player state between the two tick phases: written in START and removed in END, so
     * it normally holds one entry per player for only part of a tick.
     */
    private static final Map<UUID, DomainTickBaseline> DOMAIN_TICK_BASELINES = new HashMap<>();

    private ChimeraShadowGardenShikigamiStateHandler()
    {
    }

    /**
     * Lowest priority makes this run after the other listeners on the bus in each phase.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Only server players are handled; all flags and spawns live server-side.
        if (!(event.player instanceof ServerPlayer player))
            return;

        CompoundTag data = player.getPersistentData();

        // Runs every tick, but does work only while the legacy mask key exists, because the
        // restore deletes that key; a positive count pushes the changed states to the client.
        int restoredLegacyStates = restoreLegacyTemporaryStates(data);
        if (restoredLegacyStates > 0)
        {
            CursedKeysNetwork.syncTenShadowsStates(player);
            LOGGER.info(
                    "JJCK removed {} legacy temporary Chimera Shadow Garden states for {}",
                    restoredLegacyStates,
                    player.m_36316_().getName());
        }

        boolean hasDomainEffect = player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        // Active requires the domain effect, no Failed flag, and Ten Shadows chosen either as
        // skill_domain 6 or in either curse technique slot.
        boolean activeChimeraShadowGarden = hasDomainEffect
                && !data.m_128471_("Failed")
                && isTenShadowsDomain(player, data);

        if (activeChimeraShadowGarden)
        {
            // A missing marker means this is the first active tick, so the opening-slot flag is
            // cleared and each new activation gets exactly one opening spawn.
            boolean firstActiveTick = !data.m_128471_(ACTIVE_MARKER);
            data.m_128379_(ACTIVE_MARKER, true);
            if (firstActiveTick)
            {
                data.m_128473_(INITIAL_200_SLOT_SPAWNED);
                LOGGER.info("JJCK independent Chimera Shadow Garden shikigami schedule active for {}",
                        player.m_36316_().getName());
            }

            MobEffectInstance domain = player.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
            // START only records the baseline and returns; suppression and spawning happen in END.
            if (event.phase == TickEvent.Phase.START)
            {
                // Snapshot the owned domain shikigami before the original domain logic runs this tick
                if (domain != null)
                {
                    // The duration stored here is the START value, and the END schedule does its
                    // modulo checks against it rather than against a later reading.
                    DOMAIN_TICK_BASELINES.put(player.m_20148_(), new DomainTickBaseline(
                            collectOwnedDomainShikigamiIds(player), domain.m_19557_()));
                }
                return;
            }

            // In an open domain the active procedure runs once more with a widened radius; owned
            // domain entities it spawns are newer than the snapshot and are discarded by the
            // suppression below.
            if (isOpenDomain(player, data))
                runOpenDomainActiveTick(player);

            // Removing the baseline consumes it. If there is none (no START snapshot this tick),
            // nothing is suppressed or spawned.
            DomainTickBaseline baseline = DOMAIN_TICK_BASELINES.remove(player.m_20148_());
            if (baseline != null)
            {
                // Suppression runs before the schedule, so copies spawned below survive this tick
                // and become part of the next START snapshot.
                suppressNewOriginalDomainCopies(player, baseline.copyIds());
                // Only skill_domain 6 runs the independent schedule; a domain recognised only
                // through a curse technique slot gets suppression alone.
                if (data.m_128459_("skill_domain") == 6.0D)
                {
                    double effectiveRange = getEffectiveDomainRange(player, isOpenDomain(player, data));
                    // The pending flag is passed on as skip200Slot so the opening Mahoraga/Agito
                    // spawn is not repeated if the duration also lands on a multiple of 200 this
                    // tick.
                    boolean initial200SlotPending = !data.m_128471_(INITIAL_200_SLOT_SPAWNED);
                    if (initial200SlotPending)
                    {
                        spawnInitial200Slot(player, effectiveRange);
                        data.m_128379_(INITIAL_200_SLOT_SPAWNED, true);
                    }
                    runIndependentAutoSpawn(player, baseline.domainDuration(), effectiveRange, initial200SlotPending);
                }
            }
            return;
        }

        // When the domain is no longer active, END still consumes any baseline left from START, so
        // copies created during this tick are removed.
        if (event.phase == TickEvent.Phase.END)
        {
            DomainTickBaseline baseline = DOMAIN_TICK_BASELINES.remove(player.m_20148_());
            if (baseline != null)
                suppressNewOriginalDomainCopies(player, baseline.copyIds());
        }

        // Clearing both flags on the first inactive tick lets the next activation count as new.
        if (!activeChimeraShadowGarden && data.m_128471_(ACTIVE_MARKER))
        {
            data.m_128473_(ACTIVE_MARKER);
            data.m_128473_(INITIAL_200_SLOT_SPAWNED);
            LOGGER.info("JJCK independent Chimera Shadow Garden shikigami schedule ended for {}",
                    player.m_36316_().getName());
        }
    }

    /**
     * Snapshot taken at START: owned domain entity UUIDs plus the domain effect's remaining
     * duration.
     */
    private record DomainTickBaseline(Set<UUID> copyIds, int domainDuration)
    {
    }

    /**
     * skill_domain 6 is decisive; otherwise the player capability is checked, and a missing
     * capability counts as not Ten Shadows.
     */
    private static boolean isTenShadowsDomain(ServerPlayer player, CompoundTag data)
    {
        if (data.m_128459_("skill_domain") == 6.0D)
            return true;

        JujutsucraftModVariables.PlayerVariables variables = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        return variables != null
                && (variables.PlayerCurseTechnique == 6.0D || variables.PlayerCurseTechnique2 == 6.0D);
    }

    /**
     * An open domain needs an effect amplifier of at least 1 and skill_domain 6.
     */
    private static boolean isOpenDomain(ServerPlayer player, CompoundTag data)
    {
        MobEffectInstance domain = player.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        return domain != null
                && domain.m_19564_() >= 1
                && data.m_128459_("skill_domain") == 6.0D;
    }

    // Runs the domain's active procedure with the radius temporarily widened, then restores it
    private static void runOpenDomainActiveTick(ServerPlayer player)
    {
        // The radius lives in shared map variables, so the widened value is synced out and then
        // synced back after the procedure.
        JujutsucraftModVariables.MapVariables map =
                JujutsucraftModVariables.MapVariables.get(player.m_9236_());
        double originalRadius = map.DomainExpansionRadius;
        try
        {
            // For example, a radius of 16 becomes 72 for the duration of the call.
            map.DomainExpansionRadius = originalRadius * 4.5D;
            map.syncData(player.m_9236_());
            ChimeraShadowGardenActiveProcedure.execute(
                    player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        }
        finally
        {
            // Runs even if the procedure throws, so the shared radius is never left widened.
            map.DomainExpansionRadius = originalRadius;
            map.syncData(player.m_9236_());
        }
    }

    /**
     * Matches entities flagged domain_entity whose OWNER_UUID string equals the player's UUID
     * string, inside a full-height square column centred on the stored domain x/z.
     */
    private static Set<UUID> collectOwnedDomainShikigamiIds(ServerPlayer player)
    {
        CompoundTag playerData = player.getPersistentData();
        double centerX = playerData.m_128459_("x_pos_doma");
        double centerZ = playerData.m_128459_("z_pos_doma");
        double scanRadius = getDomainScanRadius(player);
        AABB scanArea = new AABB(
                centerX - scanRadius, player.m_9236_().m_141937_(), centerZ - scanRadius,
                centerX + scanRadius, player.m_9236_().m_151558_(), centerZ + scanRadius);

        Set<UUID> ids = new HashSet<>();
        for (Entity candidate : player.m_9236_().m_6249_(
                null,
                scanArea,
                entity -> entity.getPersistentData().m_128471_("domain_entity")
                        && player.m_20149_().equals(
                                entity.getPersistentData().m_128461_("OWNER_UUID"))))
        {
            ids.add(candidate.m_20148_());
        }
        return ids;
    }

    // Removes owned domain shikigami that were not present in the start-of-tick snapshot
    private static void suppressNewOriginalDomainCopies(
            ServerPlayer player, Set<UUID> baselineIds)
    {
        CompoundTag playerData = player.getPersistentData();
        double centerX = playerData.m_128459_("x_pos_doma");
        double centerZ = playerData.m_128459_("z_pos_doma");
        double scanRadius = getDomainScanRadius(player);
        AABB scanArea = new AABB(
                centerX - scanRadius, player.m_9236_().m_141937_(), centerZ - scanRadius,
                centerX + scanRadius, player.m_9236_().m_151558_(), centerZ + scanRadius);

        for (Entity candidate : player.m_9236_().m_6249_(
                null,
                scanArea,
                entity -> entity.getPersistentData().m_128471_("domain_entity")
                        && player.m_20149_().equals(
                                entity.getPersistentData().m_128461_("OWNER_UUID"))
                        && !baselineIds.contains(entity.m_20148_())))
        {
            // Discards each newer owned copy.
            candidate.m_146870_();
        }
    }

    /**
     * The scan is never narrower than 256 blocks. For example, radius 16 gives 16*9+64 = 208, so
     * 256 is used; radius 30 gives 334.
     */
    private static double getDomainScanRadius(ServerPlayer player)
    {
        return Math.max(
                256.0D,
                JujutsucraftModVariables.MapVariables.get(player.m_9236_()).DomainExpansionRadius
                        * 9.0D
                        + 64.0D);
    }

    /**
     * Diameter-style range: with radius 16 it is 32 for a closed domain and 16*4.5*2 = 144 for an
     * open one.
     */
    private static double getEffectiveDomainRange(ServerPlayer player, boolean openDomain)
    {
        double radius = JujutsucraftModVariables.MapVariables.get(player.m_9236_()).DomainExpansionRadius;
        return radius * (openDomain ? 4.5D : 1.0D) * 2.0D;
    }

    /**
     * If Mahoraga is available, it is the only spawn, on multiples of 200, and the method returns.
     * Otherwise slots of 200, 160, 120 and 80 ticks run independently. For example, duration 2400
     * is a multiple of all four, so every eligible shikigami spawns on that tick.
     */
    private static void runIndependentAutoSpawn(
            ServerPlayer player, int duration, double effectiveRange, boolean skip200Slot)
    {
        CompoundTag data = player.getPersistentData();
        boolean mahoragaAvailable = isStandardShikigamiAvailable(player, data, 14);
        if (mahoragaAvailable)
        {
            if (!skip200Slot && duration % 200 == 0)
            {
                spawnCopies(player,
                        JujutsucraftModEntities.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA.get(),
                        1, effectiveRange);
            }
            return;
        }

        boolean agitoAvailable = isAgitoAvailable(player, data);
        if (!skip200Slot && duration % 200 == 0 && agitoAvailable)
        {
            spawnCopies(player, JujutsucraftModEntities.MERGED_BEAST_AGITO.get(), 1, effectiveRange);
        }

        // While Agito is available, Tiger Funeral and Nue are not spawned separately.
        if (duration % 160 == 0)
        {
            if (isStandardShikigamiAvailable(player, data, 7))
                spawnCopies(player, JujutsucraftModEntities.MAX_ELEPHANT.get(), 1, effectiveRange);

            if (!agitoAvailable && isStandardShikigamiAvailable(player, data, 11))
                spawnCopies(player, JujutsucraftModEntities.TIGER_FUNERAL.get(), 1, effectiveRange);

            if (isStandardShikigamiAvailable(player, data, 10))
                spawnCopies(player, JujutsucraftModEntities.PIERCING_OX.get(), 1, effectiveRange);
        }

        if (duration % 120 == 0)
        {
            // Totality replaces both base dogs; each base dog that is available spawns two copies.
            if (isDivineDogTotalityAvailable(data))
            {
                spawnCopies(player, JujutsucraftModEntities.DIVINE_DOG_TOTALITY.get(), 1, effectiveRange);
            }
            else
            {
                if (isBaseDivineDogAvailable(player, data, 1))
                    spawnCopies(player, JujutsucraftModEntities.DIVINE_DOG_WHITE.get(), 2, effectiveRange);
                if (isBaseDivineDogAvailable(player, data, 2))
                    spawnCopies(player, JujutsucraftModEntities.DIVINE_DOG_BLACK.get(), 2, effectiveRange);
            }
        }

        if (duration % 80 == 0)
        {
            if (!agitoAvailable && isStandardShikigamiAvailable(player, data, 4))
                spawnCopies(player, JujutsucraftModEntities.NUE.get(), 1, effectiveRange);

            if (isStandardShikigamiAvailable(player, data, 6))
            {
                // The enhanced toad is tried first; the base toad spawns only when no enhanced
                // copy could be placed.
                int enhancedToads = spawnCopies(
                        player, JujutsucraftModEntities.TOAD_2.get(), 1, effectiveRange);
                if (enhancedToads == 0)
                    spawnCopies(player, JujutsucraftModEntities.TOAD.get(), 1, effectiveRange);
            }
        }
    }

    /**
     * Opening spawn for an activation: Mahoraga if available, else Agito, else nothing.
     */
    private static void spawnInitial200Slot(ServerPlayer player, double effectiveRange)
    {
        CompoundTag data = player.getPersistentData();
        if (isStandardShikigamiAvailable(player, data, 14))
        {
            spawnCopies(player,
                    JujutsucraftModEntities.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA.get(),
                    1, effectiveRange);
        }
        else if (isAgitoAvailable(player, data))
        {
            spawnCopies(player, JujutsucraftModEntities.MERGED_BEAST_AGITO.get(), 1, effectiveRange);
        }
    }

    /**
     * A state of 1 or more means available. A state of exactly -1 depends on the mastery
     * advancement for numbers 4, 6, 7, 10, 11 and 14. Any other state, such as 0 or -2, means
     * unavailable.
     */
    private static boolean isStandardShikigamiAvailable(
            ServerPlayer player, CompoundTag data, int techniqueNumber)
    {
        double state = data.m_128459_("TenShadowsTechnique" + techniqueNumber);
        if (state >= 1.0D)
            return true;
        if (state != -1.0D)
            return false;

        ResourceLocation masteryAdvancement = switch (techniqueNumber)
        {
            case 4 -> NUE_ADVANCEMENT;
            case 6 -> TOAD_ADVANCEMENT;
            case 7 -> MAX_ELEPHANT_ADVANCEMENT;
            case 10 -> PIERCING_OX_ADVANCEMENT;
            case 11 -> TIGER_FUNERAL_ADVANCEMENT;
            case 14 -> MAHORAGA_ADVANCEMENT;
            default -> null;
        };
        return masteryAdvancement != null && hasAdvancement(player, masteryAdvancement);
    }

    /**
     * A base dog needs the Divine Dogs advancement and a state above -2; a state of -2 excludes
     * it.
     */
    private static boolean isBaseDivineDogAvailable(
            ServerPlayer player, CompoundTag data, int techniqueNumber)
    {
        return hasAdvancement(player, DIVINE_DOGS_ADVANCEMENT)
                && data.m_128459_("TenShadowsTechnique" + techniqueNumber) > -2.0D;
    }

    /**
     * Totality is available at state -1 or at 1 or more. At state 0 it needs exactly one dog at or
     * below -2: white -2 with black 0 gives true, while both at -2 gives false.
     */
    private static boolean isDivineDogTotalityAvailable(CompoundTag data)
    {
        double totalityState = data.m_128459_("TenShadowsTechnique3");
        if (totalityState == -1.0D || totalityState >= 1.0D)
            return true;
        if (totalityState != 0.0D)
            return false;

        double whiteState = data.m_128459_("TenShadowsTechnique1");
        double blackState = data.m_128459_("TenShadowsTechnique2");
        return (whiteState <= -2.0D && blackState > -2.0D)
                || (blackState <= -2.0D && whiteState > -2.0D);
    }

    /**
     * Agito needs state 1 or more, or state -1 or 0 together with the Nue advancement, Nue's state
     * at 0 or above, and techniques 5, 9 and 11 all at or below -2.
     */
    private static boolean isAgitoAvailable(ServerPlayer player, CompoundTag data)
    {
        double agitoState = data.m_128459_("TenShadowsTechnique13");
        if (agitoState <= -2.0D)
            return false;
        if (agitoState >= 1.0D)
            return true;
        if (agitoState != -1.0D && agitoState != 0.0D)
            return false;

        return hasAdvancement(player, NUE_ADVANCEMENT)
                && data.m_128459_("TenShadowsTechnique4") >= 0.0D
                && data.m_128459_("TenShadowsTechnique5") <= -2.0D
                && data.m_128459_("TenShadowsTechnique9") <= -2.0D
                && data.m_128459_("TenShadowsTechnique11") <= -2.0D;
    }

    /**
     * An advancement id not found on the server counts as not earned.
     */
    private static boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId)
    {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(advancementId);
        return advancement != null
                && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    /**
     * Returns how many copies were actually placed; failed placements are skipped without retry.
     * Each placed copy is passed to the set procedure and faces a random yaw in [0, 360) with zero
     * pitch.
     */
    private static int spawnCopies(
            ServerPlayer player, EntityType<?> type, int count, double effectiveRange)
    {
        int spawned = 0;
        for (int copyIndex = 0; copyIndex < count; copyIndex++)
        {
            Entity summoned = spawnAtSafeDomainPosition(player, type, effectiveRange);
            if (summoned == null)
                continue;
            ChimeraShadowGardenSetProcedure.execute(player, summoned);
            float yaw = player.m_217043_().m_188501_() * 360.0F;
            summoned.m_146922_(yaw);
            summoned.m_146926_(0.0F);
            spawned++;
        }
        return spawned;
    }

    /**
     * Up to 16 random tries around the stored domain centre, each offset by up to a quarter of
     * effectiveRange on x and z. For example, a range of 32 allows ±8 blocks. Returns null when
     * every try fails.
     */
    private static Entity spawnAtSafeDomainPosition(
            ServerPlayer player, EntityType<?> type, double effectiveRange)
    {
        ServerLevel level = player.m_284548_();
        CompoundTag data = player.getPersistentData();
        double centerX = data.m_128459_("x_pos_doma");
        double centerY = data.m_128459_("y_pos_doma");
        double centerZ = data.m_128459_("z_pos_doma");

        for (int attempt = 0; attempt < 16; attempt++)
        {
            double spawnX = centerX + (player.m_217043_().m_188500_() - 0.5D) * effectiveRange * 0.5D;
            double spawnZ = centerZ + (player.m_217043_().m_188500_() - 0.5D) * effectiveRange * 0.5D;
            BlockPos safePos = findNearestSafePosition(level, type, spawnX, centerY, spawnZ);
            if (safePos == null)
                continue;

            // Spawns at the chosen block with MOB_SUMMONED; a null result moves on to the next
            // attempt.
            Entity summoned = type.m_262455_(
                    level, null, null, safePos, MobSpawnType.MOB_SUMMONED, false, false);
            if (summoned != null)
                return summoned;
        }

        return null;
    }

    /**
     * Searches the column outward from the domain centre height, upper first at each step: offsets
     * 0, +1, -1, +2, -2 and so on. Returns null if no position qualifies.
     */
    private static BlockPos findNearestSafePosition(
            ServerLevel level, EntityType<?> type, double x, double centerY, double z)
    {
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        int baseY = (int) Math.floor(centerY);
        int minY = level.m_141937_() + 1;
        int maxY = level.m_151558_() - 1;
        // Large enough to reach both column ends. For example, with minY 1, maxY 255 and baseY 64,
        // maxOffset is 191, so lower probes past minY are rejected by the bounds check.
        int maxOffset = Math.max(baseY - minY, maxY - baseY);

        for (int offset = 0; offset <= maxOffset; offset++)
        {
            BlockPos upper = new BlockPos(blockX, baseY + offset, blockZ);
            if (isSafeSpawnPosition(level, type, upper, minY, maxY))
                return upper;

            if (offset > 0)
            {
                BlockPos lower = new BlockPos(blockX, baseY - offset, blockZ);
                if (isSafeSpawnPosition(level, type, lower, minY, maxY))
                    return lower;
            }
        }

        return null;
    }

    private static boolean isSafeSpawnPosition(
            ServerLevel level, EntityType<?> type, BlockPos position, int minY, int maxY)
    {
        if (position.m_123342_() < minY || position.m_123342_() > maxY)
            return false;

        BlockPos floor = position.m_7495_();
        // The block below must present a sturdy top face.
        if (!level.m_8055_(floor).m_60783_(level, floor, Direction.UP))
            return false;

        // The entity type's bounding box, placed at the block's x/z centre, must not collide with
        // anything.
        return level.m_45772_(type.m_20680_().m_20384_(
                position.m_123341_() + 0.5D,
                position.m_123342_(),
                position.m_123343_() + 0.5D));
    }

    /**
     * Copies each legacy destroyed-state snapshot back into its TenShadowsTechnique value when its
     * bit is set in the mask, then deletes all legacy keys.
     */
    private static int restoreLegacyTemporaryStates(CompoundTag data)
    {
        if (!data.m_128441_(LEGACY_ELIGIBLE_MASK))
            return 0;

        int restored = 0;
        int legacyMask = data.m_128451_(LEGACY_ELIGIBLE_MASK);
        for (int techniqueNumber : LEGACY_TEMPORARY_STATES)
        {
            // Technique numbers reach at most 14, so the shifted bit always fits in an int.
            int bit = 1 << techniqueNumber;
            String snapshotKey = LEGACY_DESTROYED_STATE_PREFIX + techniqueNumber;
            if ((legacyMask & bit) != 0 && data.m_128441_(snapshotKey))
            {
                data.m_128347_(
                        "TenShadowsTechnique" + techniqueNumber,
                        data.m_128459_(snapshotKey));
                restored++;
            }
            // Each snapshot key is removed whether or not it was restored, so no legacy key
            // remains after one pass.
            data.m_128473_(snapshotKey);
        }
        // With the mask gone, later calls return 0 at the first check.
        data.m_128473_(LEGACY_ELIGIBLE_MASK);
        return restored;
    }
}
