/*
 * Redirects a raid AI tick handler's counter key so that lost-target ticks are tracked under their
 * own key rather than sharing "cnt_target". @Pseudo lets the mixin target a class that may be
 * absent at build time.
 */
package com.lanlaza.cursedkeys.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Pseudo
@Mixin(targets = "sho.jjsh.raid.RaidRaiderAiHandler", remap = false)
public class JjshRaidLostTargetCounterMixin {
    private static final String LOST_TARGET_TICKS_KEY = "jjsh_lost_target_ticks";

    // Swaps every "cnt_target" key used in the raider tick handler for a dedicated lost-target counter key.
    @ModifyConstant(
            method = "onLivingTick(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V",
            constant = @Constant(stringValue = "cnt_target"),
            require = 4,
            allow = 4)
    private static String jjck$separateLostTargetCounter(String originalKey) {
        // The original key is ignored, and require and allow both equal 4, so the mixin fails
        // unless exactly four matches are found.
        return LOST_TARGET_TICKS_KEY;
    }
}
