package com.lanlaza.cursedkeys.cooldown;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Custom visible effect used only by CursedKeys to represent global technique cooldown.
 */
public final class GlobalTechniqueCooldownEffect extends MobEffect {
    public GlobalTechniqueCooldownEffect() {
        // Harmful category. The int is the effect's RGB display colour.
        super(MobEffectCategory.HARMFUL, 0xD86E2B);
    }
}
