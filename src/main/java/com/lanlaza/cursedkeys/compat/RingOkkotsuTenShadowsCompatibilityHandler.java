/*
 * At the END phase of each server player's tick, checks a time scheduled under
 * "JjckRingServerEffectApplyAt" and, once it is reached, applies the rikafication effect for 2400
 * ticks. The stored time is removed before the effect lookup, so a scheduled time fires at most
 * once, even when the effect is unregistered or already active. The amplifier copies the player's
 * current MobEffects.f_19597_ instance, or 0 without one.
 */
package com.lanlaza.cursedkeys.compat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class RingOkkotsuTenShadowsCompatibilityHandler {
    private static final String SERVER_APPLY_AT = "JjckRingServerEffectApplyAt";
    private static final ResourceLocation RIKAFICATION_ID =
            new ResourceLocation("jujutsucrafts", "rikafication");

    private RingOkkotsuTenShadowsCompatibilityHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag persistent = player.getPersistentData();
        long applyAt = persistent.m_128454_(SERVER_APPLY_AT);
        // Zero or below means nothing is scheduled. Otherwise it waits until the level's m_46467_
        // value reaches the stored time. For example, a stored 500 fires on the first tick that
        // reads 500 or more.
        if (applyAt <= 0L || player.m_284548_().m_46467_() < applyAt) {
            return;
        }
        persistent.m_128473_(SERVER_APPLY_AT);
        MobEffect rikafication =
                ForgeRegistries.MOB_EFFECTS.getValue(RIKAFICATION_ID);
        // The registry lookup gives null when the effect is not registered.
        if (rikafication == null || player.m_21023_(rikafication)) {
            return;
        }
        MobEffectInstance slowness =
                player.m_21124_(MobEffects.f_19597_);
        int amplifier = slowness != null ? slowness.m_19564_() : 0;
        player.m_7292_(new MobEffectInstance(rikafication, 2400, amplifier, false, false));
    }
}
