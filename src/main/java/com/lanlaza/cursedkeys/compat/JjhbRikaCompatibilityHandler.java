/*
 * Finds the jjhb mod's HBRIKA boolean game rule by reflection and caches it. On the first server
 * start recorded in this world's saved data, the rule is forced on; later starts keep whatever
 * value the rule holds. While the rule is on, Rika entities are buffed if their OWNER_UUID
 * resolves to an Okkotsu entity or to a player with technique 5. Entities already in each level
 * are buffed when the server starts, and others as they join. A Rika2Entity has its base max
 * health reset to 600 on every pass. A Rika also gets two infinite effects once, guarded by a
 * persistent marker, except a RikaEntity whose player owner has 5 as primary technique.
 */
package com.lanlaza.cursedkeys.compat;

import java.lang.reflect.Field;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.OkkotsuYutaCullingGameEntity;
import net.mcreator.jujutsucraft.entity.OkkotsuYutaEntity;
import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

public final class JjhbRikaCompatibilityHandler {
    private static final String JJHB_MOD_ID = "jjhb";
    private static final String HBRIKA_GAME_RULE_CLASS = "net.mcreator.jjhb.init.JjhbModGameRules";
    private static final String HBRIKA_GAME_RULE_FIELD = "HBRIKA";
    private static final String DEFAULT_DATA_NAME = "jjck_hbrika_default";
    private static final String RIKA_BUFF_MARKER = "jjck:jjhb_rika2_buff_applied";
    /**
     * Base max health given to a Rika2Entity. It is compared with a 0.000001 tolerance, so an
     * equal value is not rewritten.
     */
    private static final double PRE_LIFT_RIKA_MAX_HEALTH = 600.0;

    /**
     * Set on the first lookup, so a failed reflection is not retried later.
     */
    private static boolean gameRuleLookupAttempted;

    /**
     * Cached rule key. It is null when the class or field is absent or the field is not a game
     * rule key.
     */
    private static GameRules.Key<GameRules.BooleanValue> hbrikaGameRule;

    private JjhbRikaCompatibilityHandler() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        if (!ModList.get().isLoaded(JJHB_MOD_ID)) {
            return;
        }

        MinecraftServer server = event.getServer();
        GameRules.Key<GameRules.BooleanValue> hbrika = getHbrikaGameRule();
        if (hbrika == null) {
            return;
        }

        HbrikaDefaultData defaultData = server.m_129783_().m_8895_()
                .m_164861_(HbrikaDefaultData::load, HbrikaDefaultData::new, DEFAULT_DATA_NAME);
        // The saved flag makes the forced default happen once per world. A player who turns the
        // rule off later keeps it off across restarts.
        if (!defaultData.initialized) {
            server.m_129900_().m_46170_(hbrika).m_46246_(true, server);
            defaultData.initialized = true;
            defaultData.m_77762_();
        }

        if (!server.m_129900_().m_46207_(hbrika)) {
            return;
        }

        // Sweeps entities already present in each level at start. onEntityJoinLevel handles
        // entities that arrive later.
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                applyRikaBuff(level, entity);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Every join is filtered by side, level type, loaded mod and the rule's current value.
        if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel level) || !isHbrikaEnabled(level)) {
            return;
        }

        applyRikaBuff(level, event.getEntity());
    }

    private static void applyRikaBuff(ServerLevel level, Entity entity) {
        if (!(entity instanceof RikaEntity) && !(entity instanceof Rika2Entity)) {
            return;
        }

        Entity owner = findOwner(level, entity);
        if (!isOkkotsuOwner(owner)) {
            return;
        }

        // The health reset runs before the marker check, so a Rika2Entity gets it again on every
        // join or start sweep.
        if (entity instanceof Rika2Entity rika2) {
            applyPreLiftRikaHealth(rika2);
        }

        // The marker stops the effects from stacking on each reload; without it the amplifier
        // would grow by 10 on every join.
        if (!(entity instanceof LivingEntity rika)
                || rika.getPersistentData().m_128471_(RIKA_BUFF_MARKER)
                || isRegularPlayerRikaHandledByJjhb(entity, owner)) {
            return;
        }

        MobEffectInstance currentStrength = rika.m_21124_(MobEffects.f_19600_);
        // The new amplifier is 10 above any existing one. For example, an existing 2 becomes 12,
        // and no effect gives 10. A duration of -1 makes both effects infinite.
        int currentAmplifier = currentStrength == null ? 0 : currentStrength.m_19564_();
        rika.m_7292_(new MobEffectInstance(MobEffects.f_19600_, -1, currentAmplifier + 10, false, false));
        rika.m_7292_(new MobEffectInstance(MobEffects.f_19605_, -1, 25, false, false));
        rika.getPersistentData().m_128379_(RIKA_BUFF_MARKER, true);
    }

    private static Entity findOwner(ServerLevel level, Entity rika) {
        String ownerUuid = rika.getPersistentData().m_128461_("OWNER_UUID");
        if (ownerUuid.isBlank()) {
            return null;
        }
        try {
            return level.m_8791_(UUID.fromString(ownerUuid));
        } catch (IllegalArgumentException invalidUuid) {
            return null;
        }
    }

    /**
     * Player techniques are compared as exact doubles, so 5.0 counts but 4.9 does not.
     */
    private static boolean isOkkotsuOwner(Entity owner) {
        if (owner instanceof OkkotsuYutaEntity || owner instanceof OkkotsuYutaCullingGameEntity) {
            return true;
        }

        if (owner instanceof ServerPlayer player) {
            var variables = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            return variables != null
                    && (variables.PlayerCurseTechnique == 5.0D || variables.PlayerCurseTechnique2 == 5.0D);
        }

        return false;
    }

    /**
     * True only for a RikaEntity whose player owner has exactly 5 as primary technique. An owner
     * with 5 only as the second technique still gets the effects.
     */
    private static boolean isRegularPlayerRikaHandledByJjhb(Entity rika, Entity owner) {
        if (!(rika instanceof RikaEntity) || !(owner instanceof ServerPlayer player)) {
            return false;
        }

        var variables = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        return variables != null && variables.PlayerCurseTechnique == 5.0D;
    }

    /**
     * Keeps the health fraction across the change. For example, 300 of 1000 (0.3) becomes 180 of
     * 600. A max health of zero or less is treated as full. The min caps the result at the new
     * max.
     */
    private static void applyPreLiftRikaHealth(Rika2Entity rika) {
        AttributeInstance maxHealth = rika.m_21051_(Attributes.f_22276_);
        if (maxHealth == null || Math.abs(maxHealth.m_22115_() - PRE_LIFT_RIKA_MAX_HEALTH) <= 0.000001D) {
            return;
        }

        float previousMaxHealth = rika.m_21233_();
        float previousHealth = rika.m_21223_();
        double healthRatio = previousMaxHealth > 0.0F ? previousHealth / previousMaxHealth : 1.0D;

        maxHealth.m_22100_(PRE_LIFT_RIKA_MAX_HEALTH);
        rika.m_21153_((float) Math.min(rika.m_21233_(), rika.m_21233_() * healthRatio));
    }

    private static boolean isHbrikaEnabled(ServerLevel level) {
        if (!ModList.get().isLoaded(JJHB_MOD_ID)) {
            return false;
        }
        GameRules.Key<GameRules.BooleanValue> hbrika = getHbrikaGameRule();
        return hbrika != null && level.m_46469_().m_46207_(hbrika);
    }

    @SuppressWarnings("unchecked")
    private static GameRules.Key<GameRules.BooleanValue> getHbrikaGameRule() {
        if (!gameRuleLookupAttempted) {
            gameRuleLookupAttempted = true;
            try {
                Class<?> gameRulesClass = Class.forName(HBRIKA_GAME_RULE_CLASS);
                Field hbrikaField = gameRulesClass.getField(HBRIKA_GAME_RULE_FIELD);
                hbrikaGameRule = (GameRules.Key<GameRules.BooleanValue>) hbrikaField.get(null);
            } catch (ReflectiveOperationException | ClassCastException error) {
                hbrikaGameRule = null;
            }
        }
        return hbrikaGameRule;
    }

    /**
     * One flag per world, stored under the Initialized key. A fresh instance starts false, so a
     * new world gets the forced default.
     */
    private static final class HbrikaDefaultData extends SavedData {
        private boolean initialized;

        private static HbrikaDefaultData load(CompoundTag tag) {
            HbrikaDefaultData data = new HbrikaDefaultData();
            data.initialized = tag.m_128471_("Initialized");
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("Initialized", this.initialized);
            return tag;
        }
    }
}
