package com.lanlaza.cursedkeys.compat;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps regeneration on a player with the complete physical gift: PHYSICAL_GIFTED_EFFECT with an
 * amplifier above 0, the same test as the default main move.
 */
public final class CompletePhysicalGiftRegenerationHandler {
    private static final int REGENERATION_TICKS = 100;

    private CompletePhysicalGiftRegenerationHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_()) {
            return;
        }
        MobEffectInstance gift = player.m_21124_(JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get());
        // Regeneration is added only while none is running, so its own countdown heals.
        if (gift == null || gift.m_19564_() <= 0 || player.m_21023_(MobEffects.f_19605_)) {
            return;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, REGENERATION_TICKS, 0, false, false));
    }
}
