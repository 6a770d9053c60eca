/*
 * Decides whether the selected-move cooldown mark appears for the entity held in
 * Minecraft.m_91087_().f_91074_, and logs each change in that decision. When
 * CyclerOverlayStateService asks to override, its active flag is returned either way. Otherwise a
 * positive native combat cooldown forces true, and with none the original procedure decides.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.client.CyclerClientState;
import com.lanlaza.cursedkeys.cycler.CyclerOverlayStateService;

import net.mcreator.jujutsucraft.procedures.OverlayCooldown2Procedure;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OverlayCooldown2Procedure.class, remap = false)
public class OverlaySelectedMoveCooldownMixin {
    private static final Logger XMARK_LOGGER = LogManager.getLogger("jjck-xmark");
    /**
     * Shared by all calls and starting false, so the first true decision is logged and a steady
     * state logs nothing further.
     */
    private static boolean prevXShown = false;

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aurolith$showSelectedMoveCooldown(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity == null || entity != Minecraft.m_91087_().f_91074_)
            return;

        boolean shouldOverride = CyclerOverlayStateService.shouldOverrideSelectedMoveCooldownOverlay(entity);
        int combatTicks = CyclerClientState.getNativeCombatCooldownTicks();

        boolean xShown;
        if (shouldOverride) {
            xShown = CyclerOverlayStateService.isSelectedMoveCooldownOverlayActive(entity);
            cir.setReturnValue(xShown);
        } else {
            // Here false only means this mixin set nothing; the original may still show the mark,
            // yet the log records false.
            xShown = combatTicks > 0;
            if (xShown)
                cir.setReturnValue(true);
        }

        if (xShown != prevXShown) {
            String selectedId = CyclerClientState.getSelectedMoveId();
            int selectedCooldown = CyclerClientState.getSelectedMoveCooldownTicks();
            XMARK_LOGGER.info("[X-MARK] changed={} shouldOverride={} combatTicks={} selectedId={} selectedCooldown={}",
                    xShown, shouldOverride, combatTicks, selectedId, selectedCooldown);
            prevXShown = xShown;
        }
    }
}
