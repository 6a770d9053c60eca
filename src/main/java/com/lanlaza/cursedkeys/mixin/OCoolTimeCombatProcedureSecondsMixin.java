/*
 * Replaces the combat cooldown text for the entity held in Minecraft.m_91087_().f_91074_ with
 * seconds taken from CyclerClientState. The selected physical move's cooldown comes first, then an
 * empty string if a physical move is selected but ready, then the native combat cooldown; if all
 * are zero the original procedure's text stands.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.client.CyclerClientState;
import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownDisplayUtil;

import net.mcreator.jujutsucraft.procedures.OCoolTimeCombatProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OCoolTimeCombatProcedure.class, remap = false)
public class OCoolTimeCombatProcedureSecondsMixin {
    /**
     * require = 0 lets loading continue if Mixin cannot find this target.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aurolith$showRealSeconds(Entity entity, CallbackInfoReturnable<String> cir) {
        if (!(entity instanceof LivingEntity) || entity != Minecraft.m_91087_().f_91074_)
            return;

        int jjckTicks = CyclerClientState.getSelectedPhysicalMoveCooldownTicks();
        if (jjckTicks > 0) {
            cir.setReturnValue(TechniqueCooldownDisplayUtil.formatTicksAsSeconds(jjckTicks));
            return;
        }
        // Blank, so a ready cycler move never falls through to the native combat timer.
        if (CyclerClientState.hasSelectedPhysicalMove()) {
            cir.setReturnValue("");
            return;
        }

        int combatTicks = CyclerClientState.getNativeCombatCooldownTicks();
        if (combatTicks > 0) {
            cir.setReturnValue(TechniqueCooldownDisplayUtil.formatTicksAsSeconds(combatTicks));
        }
    }
}
