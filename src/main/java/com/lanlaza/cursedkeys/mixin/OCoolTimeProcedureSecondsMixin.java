/*
 * Shows the longer of two effect timers as seconds for the entity held in
 * Minecraft.m_91087_().f_91074_, replacing the original text whenever that entity is living.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownDisplayUtil;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.OCoolTimeProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OCoolTimeProcedure.class, remap = false)
public class OCoolTimeProcedureSecondsMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aurolith$showRealSeconds(Entity entity, CallbackInfoReturnable<String> cir) {
        if (!(entity instanceof LivingEntity livingEntity)
                || entity != Minecraft.m_91087_().f_91074_)
            return;

        // Each timer is the effect's m_19557_ value when m_21023_ reports the effect and m_21124_
        // returns an instance, else 0.
        int unstableTicks = livingEntity.m_21023_(JujutsucraftModMobEffects.UNSTABLE.get())
                && livingEntity.m_21124_(JujutsucraftModMobEffects.UNSTABLE.get()) != null
                        ? livingEntity.m_21124_(JujutsucraftModMobEffects.UNSTABLE.get()).m_19557_()
                        : 0;
        int cooldownTicks = livingEntity.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get())
                && livingEntity.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()) != null
                        ? livingEntity.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()).m_19557_()
                        : 0;
        // Example: UNSTABLE at 40 and COOLDOWN_TIME at 100 gives 100; with neither effect present
        // both are 0.
        int longestTicks = Math.max(unstableTicks, cooldownTicks);
        // Set on every path past the guard, even at 0 ticks, so the original procedure never runs
        // for this player.
        cir.setReturnValue(TechniqueCooldownDisplayUtil.formatTicksAsSeconds(longestTicks));
    }
}
