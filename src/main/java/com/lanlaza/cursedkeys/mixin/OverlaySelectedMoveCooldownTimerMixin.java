/*
 * Chooses the cooldown timer text for the cycler's selected move on the entity held in
 * Minecraft.m_91087_().f_91074_. It prefers the move's own cooldown, then the domain cooldown for
 * a cursed-technique move, and gives an empty string for any other selected move that is ready.
 * Only with no move snapshot does it fall back to the native combat cooldown, and failing that to
 * the original procedure.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.client.CyclerClientState;
import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownDisplayUtil;
import com.lanlaza.cursedkeys.cycler.CyclerMoveSnapshot;

import java.util.Optional;

import net.mcreator.jujutsucraft.procedures.OCoolTimeSelectingProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OCoolTimeSelectingProcedure.class, remap = false)
public class OverlaySelectedMoveCooldownTimerMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aurolith$showSelectedMoveCooldownTimer(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null || entity != Minecraft.m_91087_().f_91074_)
            return;

        int remainingTicks = CyclerClientState.getSelectedMoveCooldownTicks();
        if (remainingTicks > 0) {
            cir.setReturnValue(TechniqueCooldownDisplayUtil.formatTicksAsSeconds(remainingTicks));
            return;
        }

        Optional<CyclerMoveSnapshot> moveOpt = CyclerClientState.getSelectedMoveSnapshot();
        if (moveOpt.isPresent()) {
            // Example: own cooldown 0, a cursed-technique move and domain ticks 200 give
            // formatTicksAsSeconds(200); with domain ticks 0 the text is empty.
            if (CyclerClientState.isCursedTechniqueMove(moveOpt.get())) {
                int domainTicks = CyclerClientState.getDomainCooldownTicksForDisplay();
                if (domainTicks > 0) {
                    cir.setReturnValue(TechniqueCooldownDisplayUtil.formatTicksAsSeconds(domainTicks));
                    return;
                }
            }

            cir.setReturnValue("");
            return;
        }

        // Reached only when no snapshot is present; with 0 combat ticks nothing is set and the
        // original text stands.
        int combatTicks = CyclerClientState.getNativeCombatCooldownTicks();
        if (combatTicks > 0) {
            cir.setReturnValue(TechniqueCooldownDisplayUtil.formatTicksAsSeconds(combatTicks));
        }
    }
}
