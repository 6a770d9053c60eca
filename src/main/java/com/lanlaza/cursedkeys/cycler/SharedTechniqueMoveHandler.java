/*
 * Tracks one borrowed technique move per player in the player's persistent data, and keeps the
 * host mod's technique state in line with it on both the logical server and the client. Marking a
 * move active resets the per-start keys and, for physical moves, records the start tick, the
 * expected skill and the expected cooldown. The server tick then fires scheduled tap releases and
 * re-applies skill, press flag, cooldown and the cursed-technique effect during a short startup
 * window. It records the physical cooldown once the native combat tick appears, and drops tracking
 * on death, stun or loss of the native skill or effect. Non-physical moves instead keep an
 * end-tick table per move, and client code mirrors the tick through handleLocalPlayerTick.
 */
package com.lanlaza.cursedkeys.cycler;

import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;
import com.lanlaza.cursedkeys.debug.PhysicalMoveDebugService;
import com.lanlaza.cursedkeys.network.CursedKeysNetwork;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyReleasedProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jjck", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SharedTechniqueMoveHandler {
    /**
     * Id of the move this handler currently tracks; every tick handler reads it first, and
     * removing it ends tracking.
     */
    private static final String ACTIVE_MOVE_KEY = "jjck:shared_move_active";
    /**
     * Compound that maps a move id to the absolute game tick at which its managed cooldown ends;
     * getCooldownData creates it on first use.
     */
    private static final String COOLDOWN_ROOT_KEY = "jjck:shared_move_cooldowns";
    /**
     * Game tick at which a tap move's native release fires; zero or absent means nothing is
     * scheduled.
     */
    private static final String RELEASE_AT_TICK_KEY = "jjck:shared_move_release_at";
    private static final String PHYSICAL_ENHANCED_RELEASE_DONE_KEY = "jjck:shared_move_physical_release_done";
    /**
     * Start tick, expected skill and expected cooldown are written only for physical moves, in
     * markMoveActiveCommon, and drive the startup stabilisation.
     */
    private static final String START_TICK_KEY = "jjck:shared_move_start_tick";
    private static final String EXPECTED_SKILL_KEY = "jjck:shared_move_expected_skill";
    private static final String EXPECTED_COOLDOWN_TICKS_KEY = "jjck:shared_move_expected_cooldown_ticks";
    /**
     * Set once the physical cooldown has been handed to TechniqueCooldownService, so it is
     * recorded at most once per activation.
     */
    private static final String COOLDOWN_RECORDED_KEY = "jjck:shared_move_cooldown_recorded";
    /**
     * Set when this handler added the cursed-technique effect itself, so clearing can tell that
     * instance apart.
     */
    private static final String CT_MANAGED_KEY = "jjck:ct_managed";
    /**
     * Ticks after the start tick during which state is re-applied; with 2, a move started at tick
     * 100 is stabilised on ticks 100, 101 and 102.
     */
    private static final long PHYSICAL_STARTUP_STABILIZE_TICKS = 2L;

    /**
     * Physical moves never use the managed table, because their cooldowns go through
     * TechniqueCooldownService, so this reports false for them whatever is stored.
     */
    public static boolean isManagedCooldownActive(ServerPlayer player, BorrowedTechniqueMove move) {
        if (move != null && move.physical()) {
            return false;
        }
        return getRemainingCooldownTicks(player, move) > 0;
    }

    /**
     * Example: an end tick of 1200 at world tick 1150 gives 50; at 1250 the difference is negative
     * and 0 is returned, as it is for a move with no stored entry.
     */
    public static int getRemainingCooldownTicks(ServerPlayer player, BorrowedTechniqueMove move) {
        if (player == null || move == null) {
            return 0;
        }

        long cooldownEndsAt = getCooldownData(player).m_128454_(move.id());
        long remaining = cooldownEndsAt - player.m_9236_().m_46467_();
        return remaining > 0L ? (int) remaining : 0;
    }

    /**
     * Stores an absolute end tick rather than a countdown, so nothing has to decrement it; a zero
     * or negative cooldown leaves any earlier entry as it is.
     */
    public static void startManagedCooldown(ServerPlayer player, BorrowedTechniqueMove move) {
        if (player == null || move == null || move.physical()) {
            return;
        }

        if (move.cooldownTicks() <= 0) {
            return;
        }

        long cooldownEndsAt = player.m_9236_().m_46467_() + move.cooldownTicks();
        getCooldownData(player).m_128356_(move.id(), cooldownEndsAt);
    }

    /**
     * A null player with a non-null move passes, because getRemainingCooldownTicks treats a null
     * player as having no cooldown.
     */
    public static boolean canStartMove(ServerPlayer player, BorrowedTechniqueMove move) {
        return move != null && !isManagedCooldownActive(player, move);
    }

    /**
     * Server-side entry point; markMoveActiveLocal is the client counterpart and refuses to run on
     * the server, so both share markMoveActiveCommon without crossing sides.
     */
    public static void markMoveActive(ServerPlayer player, BorrowedTechniqueMove move) {
        if (player == null || move == null) {
            return;
        }

        markMoveActiveCommon(player, move);
    }

    public static void markMoveActiveLocal(Player player, BorrowedTechniqueMove move) {
        if (player == null || move == null || !player.m_9236_().m_5776_()) {
            return;
        }

        markMoveActiveCommon(player, move);
    }

    /**
     * Sets the release one tick ahead; releaseTapMoveIfDue fires it on the first server tick whose
     * time has reached that value. Physical and non-tap moves are ignored.
     */
    public static void scheduleTapRelease(ServerPlayer player, BorrowedTechniqueMove move) {
        if (player == null || move == null || !move.tapRelease() || move.physical()) {
            return;
        }

        player.getPersistentData().m_128356_(RELEASE_AT_TICK_KEY, player.m_9236_().m_46467_() + 1L);
    }

    /**
     * Takes any entity; anything that is not a ServerPlayer, including the client-side player,
     * yields false.
     */
    public static boolean isPhysicalMoveActive(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }

        BorrowedTechniqueMove move = getActiveMove(player);
        return move != null && move.physical();
    }

    /**
     * Same test as isPhysicalMoveActive, for callers that already hold a ServerPlayer and may pass
     * null.
     */
    public static boolean hasActivePhysicalMove(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        BorrowedTechniqueMove move = getActiveMove(player);
        return move != null && move.physical();
    }

    public static boolean shouldSuppressNativeRelease(Entity entity) {
        return false;
    }

    /**
     * Returns the move's fixed skill value; the player is only checked for null.
     */
    public static double resolveRuntimeSkill(Player player, BorrowedTechniqueMove move) {
        if (player == null || move == null) {
            return 0.0D;
        }

        return move.skill();
    }

    /**
     * Runs at the END phase on the server only. The customization sync comes first, then the
     * method returns if no move is tracked. Death and stun checks precede stabilisation, so
     * nothing is re-applied to a dead or stunned player. The final check runs after stabilisation,
     * so for a physical move inside the startup window a zeroed skill or missing effect is
     * restored before it could end the move.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        CyclerCustomizationService.syncIfTechniqueContextChanged(player);
        BorrowedTechniqueMove move = getActiveMove(player);
        if (move == null) {
            return;
        }

        if (!player.m_6084_() || player.m_213877_()) {
            PhysicalMoveDebugService.logClear(player, "player_dead_or_removed");
            clearJjckAddedCursedTechnique(player);
            clearMoveState(player);
            return;
        }

        // A stun suspends rather than cancels: no native procedure runs, PRESS_Z is set to false
        // instead of being removed, and the cursed-technique effect is left as it is while its
        // managed flag is dropped.
        if (TechniqueCooldownService.isStunned(player)) {
            PhysicalMoveDebugService.logClear(player, "stunned_suspend_shared_move");
            suspendMoveStateForStun(player);
            return;
        }

        releaseTapMoveIfDue(player);
        stabilizePhysicalMoveRuntime(player, move);
        confirmPhysicalMoveCooldownIfStarted(player, move);
        PhysicalMoveDebugService.logManagedTick(player, move.id(), move.physical());

        // A zero skill or a missing cursed-technique effect ends the move. The effect must be
        // cleared before clearMoveState, because that call removes CT_MANAGED_KEY, after which
        // clearJjckAddedCursedTechnique would do nothing.
        if (player.getPersistentData().m_128459_("skill") == 0.0D || !hasNativeTechniqueTickState(player)) {
            PhysicalMoveDebugService.logClear(player, "missing_skill_or_ct_effect");
            clearJjckAddedCursedTechnique(player);
            clearMoveState(player);
        }
    }

    /**
     * Carries persistent data from the old player entity to its replacement through
     * CyclerCustomizationService.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CyclerCustomizationService.copyPersistentData(event.getOriginal(), event.getEntity());
    }

    /**
     * Pushes the customization state to the player once, on login.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CyclerCustomizationService.syncToPlayer(player, false);
        }
    }

    public static void sendDontUseMessage(ServerPlayer player) {
        sendDontUse(player);
    }

    /**
     * Callers treat a null result as meaning no move is tracked.
     */
    public static BorrowedTechniqueMove getActiveMove(ServerPlayer player) {
        return BorrowedTechniqueMove.fromId(player.getPersistentData().m_128461_(ACTIVE_MOVE_KEY));
    }

    /**
     * Unlike the tick-driven clears, this also runs the native release and removes the
     * cursed-technique, cooldown and combat-cooldown effects before dropping tracking and sending
     * the physical clear.
     */
    public static void cancelActiveMove(ServerPlayer player) {
        if (player == null) {
            return;
        }

        PhysicalMoveDebugService.logClear(player, "cancel_active_move");
        clearNativeRuntimeState(player, true);
        clearMoveState(player);
    }

    /**
     * Drops tracking of a physical move whose skill has changed to another value, and leaves
     * skill, effects and cooldowns untouched.
     */
    public static void handoffIfTechniqueOwnershipChanged(ServerPlayer player) {
        if (player == null || !shouldHandoffToForeignTechnique(player)) {
            return;
        }

        PhysicalMoveDebugService.logClear(player, "handoff_foreign_technique");
        clearTrackedMoveOwnership(player, true);
    }

    /**
     * Sends a release packet only for physical moves; tap releases of non-physical moves happen on
     * the server through releaseTapMoveIfDue.
     */
    public static void syncServerRelease(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            BorrowedTechniqueMove move = getActiveMove(player);
            if (move != null && move.physical()) {
                CursedKeysNetwork.syncSharedPhysicalMoveRelease(player, move.id());
            }
        }
    }

    public static void syncLocalMoveCleared(Player player) {
        clearLocalMoveState(player);
    }

    /**
     * Client-side tick entry point; it returns on the server, so onLocalPlayerTick only ever edits
     * the client copy.
     */
    public static void handleLocalPlayerTick(Player player) {
        if (player == null || !player.m_9236_().m_5776_()) {
            return;
        }

        onLocalPlayerTick(player);
    }

    /**
     * Null or blank ids are rejected before the comparison, so they never match.
     */
    static boolean isMoveActive(Player player, String moveId) {
        return player != null
                && moveId != null
                && !moveId.isBlank()
                && moveId.equals(player.getPersistentData().m_128461_(ACTIVE_MOVE_KEY));
    }

    /**
     * Full server clear: sends the physical clear packet, drops every tracking key, removes
     * TARGET1 and PRESS_Z, zeroes COOLDOWN_TICKS, sets noChangeTechnique false and syncs the
     * capability, then restores the cycler display.
     */
    private static void clearMoveState(ServerPlayer player) {
        clearTrackedMoveOwnership(player, true);
        player.getPersistentData().m_128473_("TARGET1");
        player.getPersistentData().m_128473_("PRESS_Z");
        player.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0D);
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            capability.noChangeTechnique = false;
            capability.syncPlayerVariables(player);
        });
        CyclerCustomizationService.restoreActiveCustomEntryDisplay(player);
    }

    /**
     * Client clear zeroes skill, leaves COOLDOWN_TICKS and the capability alone, and sends no
     * packet.
     */
    private static void clearLocalMoveState(Player player) {
        if (player == null) {
            return;
        }

        clearTrackedMoveOwnership(player);
        player.getPersistentData().m_128473_("TARGET1");
        player.getPersistentData().m_128473_("PRESS_Z");
        player.getPersistentData().m_128347_("skill", 0.0D);
    }

    /**
     * Differs from clearMoveState only in setting PRESS_Z to false instead of removing it.
     */
    private static void suspendMoveStateForStun(ServerPlayer player) {
        clearTrackedMoveOwnership(player, true);
        player.getPersistentData().m_128473_("TARGET1");
        player.getPersistentData().m_128379_("PRESS_Z", false);
        player.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0D);
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            capability.noChangeTechnique = false;
            capability.syncPlayerVariables(player);
        });
        CyclerCustomizationService.restoreActiveCustomEntryDisplay(player);
    }

    /**
     * Client counterpart of the stun suspension; unlike the client clear, it zeroes COOLDOWN_TICKS
     * and keeps skill.
     */
    private static void suspendLocalMoveStateForStun(Player player) {
        clearTrackedMoveOwnership(player);
        player.getPersistentData().m_128473_("TARGET1");
        player.getPersistentData().m_128379_("PRESS_Z", false);
        player.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0D);
    }

    private static void resetMoveStartState(ServerPlayer player, BorrowedTechniqueMove move) {
        resetMoveStartStateCommon(player, move);
    }

    /**
     * Clears per-start keys so a new activation cannot inherit a pending tap release or an earlier
     * physical start; for non-physical moves the physical-only keys are left alone.
     */
    private static void resetMoveStartStateCommon(Player player, BorrowedTechniqueMove move) {
        player.getPersistentData().m_128473_(RELEASE_AT_TICK_KEY);
        if (move.physical()) {
            player.getPersistentData().m_128473_(PHYSICAL_ENHANCED_RELEASE_DONE_KEY);
            player.getPersistentData().m_128473_(START_TICK_KEY);
            player.getPersistentData().m_128473_(EXPECTED_SKILL_KEY);
            player.getPersistentData().m_128473_(EXPECTED_COOLDOWN_TICKS_KEY);
            player.getPersistentData().m_128473_(COOLDOWN_RECORDED_KEY);
        }
    }

    /**
     * The reset must come before the writes, or it would wipe the freshly stored start tick and
     * expectations. The cooldown expectation is resolved once here and reused by the tick
     * handlers, which resolve it again only when the stored value is zero or less.
     */
    private static void markMoveActiveCommon(Player player, BorrowedTechniqueMove move) {
        resetMoveStartStateCommon(player, move);
        player.getPersistentData().m_128359_(ACTIVE_MOVE_KEY, move.id());
        if (move.physical()) {
            player.getPersistentData().m_128356_(START_TICK_KEY, player.m_9236_().m_46467_());
            player.getPersistentData().m_128347_(EXPECTED_SKILL_KEY, move.skill());
            player.getPersistentData().m_128347_(
                    EXPECTED_COOLDOWN_TICKS_KEY,
                    TechniqueMoveRegistry.resolveSharedMovePersistentCooldownTicks(player, move)
            );
        }
    }

    /**
     * Example: expected 5.0 and current 5.0 keeps ownership; a current value of 0 counts as idle
     * and is not a handoff; a current value of 6.0 differs by more than 0.0001 and triggers the
     * handoff.
     */
    private static boolean shouldHandoffToForeignTechnique(Player player) {
        if (player == null) {
            return false;
        }

        BorrowedTechniqueMove move = BorrowedTechniqueMove.fromId(player.getPersistentData().m_128461_(ACTIVE_MOVE_KEY));
        if (move == null || !move.physical()) {
            return false;
        }

        double expectedSkill = player.getPersistentData().m_128459_(EXPECTED_SKILL_KEY);
        double currentSkill = player.getPersistentData().m_128459_("skill");
        if (expectedSkill <= 0.0D || Math.abs(currentSkill) <= 0.0001D) {
            return false;
        }

        return Math.abs(currentSkill - expectedSkill) > 0.0001D;
    }

    /**
     * The packet goes out before the id is removed, because the move is looked up from that stored
     * id.
     */
    private static void clearTrackedMoveOwnership(ServerPlayer player, boolean syncClear) {
        BorrowedTechniqueMove move = getActiveMove(player);
        if (syncClear && move != null && move.physical()) {
            CursedKeysNetwork.syncSharedPhysicalMoveClear(player, move.id());
        }
        clearTrackedMoveOwnership((Player) player);
    }

    private static void clearTrackedMoveOwnership(Player player) {
        if (player == null) {
            return;
        }

        player.getPersistentData().m_128473_(ACTIVE_MOVE_KEY);
        player.getPersistentData().m_128473_(RELEASE_AT_TICK_KEY);
        player.getPersistentData().m_128473_(PHYSICAL_ENHANCED_RELEASE_DONE_KEY);
        player.getPersistentData().m_128473_(START_TICK_KEY);
        player.getPersistentData().m_128473_(EXPECTED_SKILL_KEY);
        player.getPersistentData().m_128473_(EXPECTED_COOLDOWN_TICKS_KEY);
        player.getPersistentData().m_128473_(COOLDOWN_RECORDED_KEY);
        player.getPersistentData().m_128473_(CT_MANAGED_KEY);
    }

    /**
     * Runs the native key-release procedure first, while skill and PRESS_Z still hold their
     * values, then zeroes them, removes the effects, and runs ResetCounterProcedure last.
     */
    private static void clearNativeRuntimeState(ServerPlayer player, boolean clearCombatCooldown) {
        KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
        player.getPersistentData().m_128379_("PRESS_Z", false);
        player.getPersistentData().m_128347_("skill", 0.0D);
        player.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0D);
        player.getPersistentData().m_128473_("TARGET1");
        player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
        player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
        if (clearCombatCooldown) {
            player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
        }
        ResetCounterProcedure.execute(player);
    }

    /**
     * Example: a release scheduled for tick 501 does nothing at tick 500; at 501 or later the key
     * is removed before the release runs, so the release fires only once.
     */
    private static void releaseTapMoveIfDue(ServerPlayer player) {
        long scheduledTick = player.getPersistentData().m_128454_(RELEASE_AT_TICK_KEY);
        if (scheduledTick <= 0L) {
            return;
        }

        if (player.m_9236_().m_46467_() < scheduledTick) {
            return;
        }

        player.getPersistentData().m_128473_(RELEASE_AT_TICK_KEY);
        KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
    }

    private static void sendDontUse(ServerPlayer player) {
        player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), true);
    }

    /**
     * The cursed-technique effect is what both tick handlers treat as the sign that a native
     * technique is still running.
     */
    private static boolean hasNativeTechniqueTickState(Player player) {
        return player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
    }

    // Only removes the infinite-duration effect this handler applied itself.
    private static void clearJjckAddedCursedTechnique(ServerPlayer player) {
        if (player.getPersistentData().m_128471_(CT_MANAGED_KEY)) {
            MobEffectInstance effect = player.m_21124_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
            // The instance added here counts down from Integer.MAX_VALUE; one with a duration at
            // or below half of that has been replaced since, so it is left in place. The flag is
            // dropped either way.
            if (effect != null && effect.m_19557_() > Integer.MAX_VALUE / 2) {
                player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
            }
            player.getPersistentData().m_128473_(CT_MANAGED_KEY);
        }
    }

    /**
     * Server-side repair of a physical move's native state on each tick. COOLDOWN_TICKS is raised
     * to the expected value but never lowered. Skill is restored only when it reads zero inside
     * the startup window, and PRESS_Z only on the start tick. The effect is added with maximum
     * duration and flagged, so clearJjckAddedCursedTechnique can tell it apart.
     */
    private static void stabilizePhysicalMoveRuntime(ServerPlayer player, BorrowedTechniqueMove move) {
        if (player == null || move == null || !move.physical()) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        long startedAt = player.getPersistentData().m_128454_(START_TICK_KEY);
        // startedAt > 0 guards against a missing start tick; with a start of 100, ticks 100 to 102
        // are inside the window, and only tick 100 is the initial tick.
        boolean startupWindow = startedAt > 0L && now - startedAt <= PHYSICAL_STARTUP_STABILIZE_TICKS;
        boolean initialTick = startedAt > 0L && now == startedAt;

        double expectedSkill = player.getPersistentData().m_128459_(EXPECTED_SKILL_KEY);
        double expectedCooldownTicks = player.getPersistentData().m_128459_(EXPECTED_COOLDOWN_TICKS_KEY);
        if (expectedCooldownTicks <= 0.0D) {
            expectedCooldownTicks = TechniqueMoveRegistry.resolveSharedMovePersistentCooldownTicks(player, move);
        }

        if (expectedCooldownTicks > 0.0D) {
            double currentCooldown = player.getPersistentData().m_128459_("COOLDOWN_TICKS");
            // The 0.0001 margin ignores float noise; for example, a current value of 40.0 with an
            // expected 60.0 is raised to 60.0, while a current value of 80.0 is left.
            if (currentCooldown + 0.0001D < expectedCooldownTicks) {
                player.getPersistentData().m_128347_("COOLDOWN_TICKS", expectedCooldownTicks);
            }
        }

        if (startupWindow && Math.abs(player.getPersistentData().m_128459_("skill")) < 0.0001D && expectedSkill > 0.0D) {
            player.getPersistentData().m_128347_("skill", expectedSkill);
        }

        if (initialTick && !player.getPersistentData().m_128471_("PRESS_Z")) {
            player.getPersistentData().m_128379_("PRESS_Z", true);
        }

        if (startupWindow && !player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
            player.m_7292_(new MobEffectInstance(
                    JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
                    Integer.MAX_VALUE,
                    0,
                    false,
                    false
            ));
            player.getPersistentData().m_128379_(CT_MANAGED_KEY, true);
        }

        // Called for every physical move, but it acts only when the skill is 4203.
        reinforceJumpAttackVerticalMotion(player, move);
    }

    /**
     * Records the physical cooldown once per activation, and only after the native combat tick is
     * seen, so a move that never reaches that point records nothing; creative players are skipped.
     */
    private static void confirmPhysicalMoveCooldownIfStarted(ServerPlayer player, BorrowedTechniqueMove move) {
        if (player == null || move == null || !move.physical() || player.m_7500_()) {
            return;
        }

        if (player.getPersistentData().m_128471_(COOLDOWN_RECORDED_KEY)) {
            return;
        }

        double expectedCooldownTicks = player.getPersistentData().m_128459_(EXPECTED_COOLDOWN_TICKS_KEY);
        if (expectedCooldownTicks <= 0.0D) {
            expectedCooldownTicks = TechniqueMoveRegistry.resolveSharedMovePersistentCooldownTicks(player, move);
        }
        if (!(expectedCooldownTicks > 0.0D) || !hasNativeCombatTickStarted(player, move)) {
            return;
        }

        // Rounds to whole ticks with a floor of 1: 59.6 becomes 60, and 0.3 rounds to 0 and is
        // raised to 1. Both the per-move record and the general record are written.
        int cooldownTicks = Math.max(1, (int) Math.round(expectedCooldownTicks));
        TechniqueCooldownService.recordPhysicalMoveCooldown(player, move.id(), cooldownTicks);
        TechniqueCooldownService.recordPhysicalMoveCooldown(player, cooldownTicks);
        player.getPersistentData().m_128379_(COOLDOWN_RECORDED_KEY, true);
    }

    /**
     * An active combat-cooldown effect counts for any skill; otherwise skill 4203 waits on cnt5,
     * 4204 waits on cnt8, and any other skill waits on any of cnt2, cnt5 or cnt8 being positive.
     */
    private static boolean hasNativeCombatTickStarted(Player player, BorrowedTechniqueMove move) {
        if (player == null || move == null) {
            return false;
        }

        MobEffectInstance combatCooldown = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
        if (combatCooldown != null && combatCooldown.m_19557_() > 0) {
            return true;
        }

        double skill = move.skill();
        if (Math.abs(skill - 4203.0D) < 0.0001D) {
            return player.getPersistentData().m_128459_("cnt5") > 0.0D;
        }
        if (Math.abs(skill - 4204.0D) < 0.0001D) {
            return player.getPersistentData().m_128459_("cnt8") > 0.0D;
        }

        return player.getPersistentData().m_128459_("cnt2") > 0.0D
                || player.getPersistentData().m_128459_("cnt5") > 0.0D
                || player.getPersistentData().m_128459_("cnt8") > 0.0D;
    }

    // Restores upward motion during the jump attack's launch ticks.
    private static void reinforceJumpAttackVerticalMotion(Player player, BorrowedTechniqueMove move) {
        if (player == null || move == null || !(Math.abs(move.skill() - 4203.0D) < 0.0001D)) {
            return;
        }

        double jumpCounter = player.getPersistentData().m_128459_("cnt5");
        double yPower = player.getPersistentData().m_128459_("y_power");
        // Only counter values 10 through 14 with y_power above 0.05 qualify; the target is y_power
        // capped at 1.5, so a y_power of 2.0 gives 1.5.
        if (!(jumpCounter >= 10.0D && jumpCounter <= 14.0D && yPower > 0.05D)) {
            return;
        }

        Vec3 motion = player.m_20184_();
        double restoredY = Math.min(yPower, 1.5D);
        // Motion is only raised, never lowered: with vertical motion 0.8 and a target of 1.5 it is
        // set to 1.5, horizontal motion is kept, and f_19789_ is reset to 0.
        if (!(motion.f_82480_ + 0.0001D < restoredY)) {
            return;
        }

        player.m_20334_(motion.f_82479_, restoredY, motion.f_82481_);
        player.f_19789_ = 0.0F;
    }

    /**
     * Client mirror of onPlayerTick, without the customization sync or cooldown recording; it
     * stabilises and applies the jump boost in the same order, and ends local tracking on death,
     * stun, zero skill or a missing effect.
     */
    private static void onLocalPlayerTick(Player player) {
        BorrowedTechniqueMove move = BorrowedTechniqueMove.fromId(player.getPersistentData().m_128461_(ACTIVE_MOVE_KEY));
        if (move == null) {
            return;
        }

        if (!player.m_6084_() || player.m_213877_()) {
            clearLocalMoveState(player);
            return;
        }

        if (TechniqueCooldownService.isStunned(player)) {
            suspendLocalMoveStateForStun(player);
            return;
        }

        stabilizePhysicalMoveRuntimeLocal(player, move);
        reinforceJumpAttackVerticalMotion(player, move);

        if (Math.abs(player.getPersistentData().m_128459_("skill")) < 0.0001D || !hasNativeTechniqueTickState(player)) {
            clearLocalMoveState(player);
        }
    }

    /**
     * Makes the same repairs as the server version, except that the effect is added without
     * setting CT_MANAGED_KEY and the jump boost is applied by the caller.
     */
    private static void stabilizePhysicalMoveRuntimeLocal(Player player, BorrowedTechniqueMove move) {
        if (player == null || move == null || !move.physical()) {
            return;
        }

        long now = player.m_9236_().m_46467_();
        long startedAt = player.getPersistentData().m_128454_(START_TICK_KEY);
        boolean startupWindow = startedAt > 0L && now - startedAt <= PHYSICAL_STARTUP_STABILIZE_TICKS;
        boolean initialTick = startedAt > 0L && now == startedAt;

        double expectedSkill = player.getPersistentData().m_128459_(EXPECTED_SKILL_KEY);
        double expectedCooldownTicks = player.getPersistentData().m_128459_(EXPECTED_COOLDOWN_TICKS_KEY);
        if (expectedCooldownTicks <= 0.0D) {
            expectedCooldownTicks = TechniqueMoveRegistry.resolveSharedMovePersistentCooldownTicks(player, move);
        }

        if (expectedCooldownTicks > 0.0D) {
            double currentCooldown = player.getPersistentData().m_128459_("COOLDOWN_TICKS");
            if (currentCooldown + 0.0001D < expectedCooldownTicks) {
                player.getPersistentData().m_128347_("COOLDOWN_TICKS", expectedCooldownTicks);
            }
        }

        if (startupWindow && Math.abs(player.getPersistentData().m_128459_("skill")) < 0.0001D && expectedSkill > 0.0D) {
            player.getPersistentData().m_128347_("skill", expectedSkill);
        }

        if (initialTick && !player.getPersistentData().m_128471_("PRESS_Z")) {
            player.getPersistentData().m_128379_("PRESS_Z", true);
        }

        if (startupWindow && !player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
            player.m_7292_(new MobEffectInstance(
                    JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
                    Integer.MAX_VALUE,
                    0,
                    false,
                    false
            ));
        }
    }

    /**
     * Creates the cooldown compound on first use when no compound-typed entry (NBT type 10) exists
     * under the key, so all later reads and writes share one nested tag.
     */
    private static CompoundTag getCooldownData(ServerPlayer player) {
        if (!player.getPersistentData().m_128425_(COOLDOWN_ROOT_KEY, 10)) {
            player.getPersistentData().m_128365_(COOLDOWN_ROOT_KEY, new CompoundTag());
        }

        return player.getPersistentData().m_128469_(COOLDOWN_ROOT_KEY);
    }
}
