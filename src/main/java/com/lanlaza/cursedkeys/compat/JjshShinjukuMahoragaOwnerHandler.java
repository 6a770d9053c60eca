/*
 * Binds a jjsh raid Sukuna Fushiguro to a raid Mahoraga and makes the Sukuna its owner. This runs
 * on each living tick. The Sukuna must be alive, have the exact sukuna_fushiguro type, carry the
 * jjsh_raider and flag_start flags, have TenShadowsTechnique14 of at least 1, and not be bound
 * yet. The partner is the nearest unbound raid Mahoraga in range whose jjsh_raid_friend_num
 * exactly equals the Sukuna's. Binding copies the Sukuna's UUID, friend number and side flags onto
 * the Mahoraga. Both get bound tags, and the Sukuna's TenShadowsTechnique14 becomes -1, so neither
 * pairs again.
 */
package com.lanlaza.cursedkeys.compat;

import java.util.Comparator;

import net.mcreator.jujutsucraft.entity.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity;
import net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class JjshShinjukuMahoragaOwnerHandler {
    private static final String RAIDER_TAG = "jjsh_raider";
    private static final String RAID_FRIEND_NUM_TAG = "jjsh_raid_friend_num";
    private static final String OWNER_FRIEND_NUM_TAG = "friend_num";
    private static final String OWNER_UUID_TAG = "OWNER_UUID";
    private static final String TEN_SHADOWS_MAHORAGA_TAG = "TenShadowsTechnique14";
    /**
     * Written on the Sukuna, while MAHORAGA_BOUND_TAG is written on the Mahoraga. Each constant is
     * used consistently on its own side.
     */
    private static final String SUKUNA_BOUND_TAG = "jjck_jjsh_mahoraga_bound";
    private static final String MAHORAGA_BOUND_TAG = "jjck_jjsh_sukuna_bound";
    private static final ResourceLocation SUKUNA_FUSHIGURO_ID =
            new ResourceLocation("jujutsucraft", "sukuna_fushiguro");
    private static final ResourceLocation MAHORAGA_ID =
            new ResourceLocation("jujutsucraft", "eight_handled_sword_divergent_sila_divine_general_mahoraga");
    /**
     * Amount by which the Sukuna's box is widened on each side for the candidate search.
     */
    private static final double PAIRING_RANGE = 128.0D;

    private JjshShinjukuMahoragaOwnerHandler() {
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        bindRaidMahoragaBeforeNativeAi(event.getEntity());
    }

    /**
     * Public, so it can be called outside the tick event with any entity. Entities that do not
     * qualify return at once.
     */
    public static void bindRaidMahoragaBeforeNativeAi(Entity entity) {
        if (!(entity instanceof SukunaFushiguroEntity sukuna)
                || !ModList.get().isLoaded("jjsh")
                || sukuna.m_9236_().m_5776_()
                || !SUKUNA_FUSHIGURO_ID.equals(ForgeRegistries.ENTITY_TYPES.getKey(sukuna.m_6095_()))
                || !sukuna.m_6084_()) {
            return;
        }

        CompoundTag sukunaData = sukuna.getPersistentData();
        if (!sukunaData.m_128471_(RAIDER_TAG)
                || !sukunaData.m_128471_("flag_start")
                || sukunaData.m_128471_(SUKUNA_BOUND_TAG)
                || sukunaData.m_128459_(TEN_SHADOWS_MAHORAGA_TAG) < 1.0D
                || !(sukuna.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        double raidFriendNum = sukunaData.m_128459_(RAID_FRIEND_NUM_TAG);
        double sukunaFriendNum = sukunaData.m_128459_(OWNER_FRIEND_NUM_TAG);
        // A zero friend_num is replaced by a random value in [0, 1) and stored, so the Sukuna and
        // its Mahoraga share the same number.
        if (sukunaFriendNum == 0.0D) {
            sukunaFriendNum = Math.random();
            sukunaData.m_128347_(OWNER_FRIEND_NUM_TAG, sukunaFriendNum);
        }

        EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga = level.m_6443_(
                        EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity.class,
                        sukuna.m_20191_().m_82400_(PAIRING_RANGE),
                        candidate -> isMatchingRaidMahoraga(candidate, raidFriendNum)).stream()
                .min(Comparator.comparingDouble(sukuna::m_20280_))
                .orElse(null);
        if (mahoraga == null) {
            return;
        }

        CompoundTag mahoragaData = mahoraga.getPersistentData();
        mahoragaData.m_128359_(OWNER_UUID_TAG, sukuna.m_20149_());
        mahoragaData.m_128347_(OWNER_FRIEND_NUM_TAG, sukunaFriendNum);
        // The same friend number goes into all three friend keys of the Mahoraga.
        mahoragaData.m_128347_("friend_num2", sukunaFriendNum);
        mahoragaData.m_128347_("friend_num_worker", sukunaFriendNum);
        mahoragaData.m_128379_("Ambush", true);
        mahoragaData.m_128379_("Player", sukunaData.m_128471_("Player"));
        mahoragaData.m_128379_("JujutsuSorcerer", sukunaData.m_128471_("JujutsuSorcerer"));
        mahoragaData.m_128379_("CurseUser", sukunaData.m_128471_("CurseUser"));
        mahoragaData.m_128379_(MAHORAGA_BOUND_TAG, true);

        // Setting -1 also fails the check for at least 1 above, so this Sukuna is skipped even
        // without its bound tag.
        sukunaData.m_128347_(TEN_SHADOWS_MAHORAGA_TAG, -1.0D);
        sukunaData.m_128379_(SUKUNA_BOUND_TAG, true);
    }

    /**
     * Uses Double.compare, so the raid numbers must match exactly. For example, 2.0 matches 2.0
     * but not 2.0000001.
     */
    private static boolean isMatchingRaidMahoraga(
            EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity mahoraga,
            double raidFriendNum) {
        CompoundTag data = mahoraga.getPersistentData();
        return mahoraga.m_6084_()
                && MAHORAGA_ID.equals(ForgeRegistries.ENTITY_TYPES.getKey(mahoraga.m_6095_()))
                && data.m_128471_(RAIDER_TAG)
                && !data.m_128471_(MAHORAGA_BOUND_TAG)
                && Double.compare(data.m_128459_(RAID_FRIEND_NUM_TAG), raidFriendNum) == 0;
    }
}
