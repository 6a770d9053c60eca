/*
 * On each hurt event, stuns the hurt entity for 60 ticks when the entity that caused the damage
 * holds a "skill" value of 718 in its persistent data.
 */
package com.lanlaza.cursedkeys.compat;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class KashimoThunderStunHandler {
    /**
     * Skill values are read as doubles, so the check compares against this with a 0.0001 tolerance
     * rather than exact equality.
     */
    private static final double THUNDERBOLT_SKILL = 718.0D;
    private static final int DABURA_LIGHT_BARRAGE_STUN_TICKS = 60;

    private KashimoThunderStunHandler() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        Entity source = event.getSource().m_7639_();
        // Skips when the level's m_5776_ check holds, when no entity caused the damage, or when an
        // entity hurt itself.
        if (target.m_9236_().m_5776_() || source == null || source == target) {
            return;
        }

        CompoundTag sourceData = source.getPersistentData();
        if (Math.abs(sourceData.m_128459_("skill") - THUNDERBOLT_SKILL) > 0.0001D) {
            return;
        }

        // Applied on every qualifying hit, with amplifier 0 and both trailing flags false.
        target.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.STUN.get(), DABURA_LIGHT_BARRAGE_STUN_TICKS, 0, false, false));
    }
}
