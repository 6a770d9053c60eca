/*
 * Gives a player a short protection window. beginProtection stores a deadline in persistent data,
 * and three handlers cancel attacks, cancel knockback and deny effects while isProtected holds.
 * Protection needs both that deadline and a "skill" value of exactly 1907, so changing the skill
 * ends the window early.
 */
package com.lanlaza.cursedkeys.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class NaoyaTopSpeedPunchHandler {
    public static final String PROTECTION_UNTIL_KEY = "jjck_naoya_top_speed_protection_until";
    private static final double TOP_SPEED_PUNCH_SKILL = 1907.0D;

    private NaoyaTopSpeedPunchHandler() {}

    /**
     * The deadline is the level's m_46467_ value plus 40. For example, 1000 stores 1040, and
     * protection then holds through 1040 inclusive. Nothing is stored when the m_5776_ check
     * holds.
     */
    public static void beginProtection(Player player) {
        if (!player.m_9236_().m_5776_()) {
            player.getPersistentData().m_128356_(PROTECTION_UNTIL_KEY, player.m_9236_().m_46467_() + 40L);
        }
    }

    /**
     * Non-players and levels where m_5776_ holds are never protected. Unlike the stun handler, the
     * skill is matched with exact equality.
     */
    private static boolean isProtected(LivingEntity entity) {
        if (!(entity instanceof Player) || entity.m_9236_().m_5776_()) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        return data.m_128459_("skill") == TOP_SPEED_PUNCH_SKILL
                && entity.m_9236_().m_46467_() <= data.m_128454_(PROTECTION_UNTIL_KEY);
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (isProtected(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingKnockback(LivingKnockBackEvent event) {
        if (isProtected(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        MobEffectInstance effect = event.getEffectInstance();
        // Uses a DENY result rather than cancelling. A null effect instance or an effect passing
        // the m_19486_ check is let through.
        if (isProtected(entity) && effect != null && !effect.m_19544_().m_19486_()) {
            event.setResult(Event.Result.DENY);
        }
    }
}
