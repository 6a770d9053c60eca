/*
 * Replaces each Integer.MAX_VALUE int constant in TechniqueMythicalBeastAmberProcedure.execute
 * with 6000 ticks (20 × 60 × 5).
 */
package com.lanlaza.cursedkeys.mixin;

import net.mcreator.jujutsucraft.procedures.TechniqueMythicalBeastAmberProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = TechniqueMythicalBeastAmberProcedure.class, remap = false)
public class MythicalBeastAmberDurationMixin {
    private static final int FIVE_MINUTES_IN_TICKS = 20 * 60 * 5;

    /**
     * require = 1 makes Mixin report an error when no matching constant is found, instead of
     * quietly leaving the value in place.
     */
    @ModifyConstant(method = "execute", constant = @Constant(intValue = Integer.MAX_VALUE), require = 1)
    private static int jjck$limitDurationToFiveMinutes(int originalDuration) {
        return FIVE_MINUTES_IN_TICKS;
    }
}
