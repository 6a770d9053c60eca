/*
 * Stops the start-technique key message's press action when a server player sends it while their
 * cycler overlay is hidden, checking at the head before any of the original handler's work.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;

import net.mcreator.jujutsucraft.network.KeyStartTechniqueMessage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyStartTechniqueMessage.class, remap = false)
public class JjcStartTechniqueMessageHudOffBlockMixin {
    @Inject(
            method = "pressAction",
            at = @At("HEAD"),
            cancellable = true,
            require = 0 // Blocks the selected-technique message while the HUD is off.
    )
    private static void aurolith$blockSelectedTechniqueMessageWhenHudOff(Player entity, int type, int pressedms, CallbackInfo ci) {
        // Any entity that is not a ServerPlayer leaves the press untouched, and cancelling here
        // skips the whole original method body.
        if (entity instanceof ServerPlayer player && !CyclerCustomizationService.isOverlayVisible(player)) {
            ci.cancel();
        }
    }
}
