/*
 * Cancels OverlayDefaultOverlay.eventHandler at its start on each RenderGuiEvent.Pre while
 * CyclerClientState.isOverlayVisible() is false; when it is visible, the handler runs as before.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.client.CyclerClientState;

import net.mcreator.jujutsucraft.client.screens.OverlayDefaultOverlay;
import net.minecraftforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = OverlayDefaultOverlay.class, remap = false)
public class OverlayDefaultCyclerVisibilityMixin {
    /**
     * require = 0 lets loading continue if the handler cannot be found.
     */
    @Inject(method = "eventHandler", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aurolith$hideCyclerOverlay(RenderGuiEvent.Pre event, CallbackInfo ci) {
        if (!CyclerClientState.isOverlayVisible()) {
            ci.cancel();
        }
    }
}
