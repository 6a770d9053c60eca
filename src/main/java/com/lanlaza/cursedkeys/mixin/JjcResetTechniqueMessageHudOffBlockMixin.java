/*
 * Cancels the reset-technique key message's press action at its start when the sender is a server
 * player whose cycler overlay is not visible, so none of the original handler runs for that press.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;

import net.mcreator.jujutsucraft.network.KeyResetTechniqueMessage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyResetTechniqueMessage.class, remap = false)
public class JjcResetTechniqueMessageHudOffBlockMixin {
    @Inject(
            method = "pressAction",
            at = @At("HEAD"),
            cancellable = true,
            require = 0 // Blocks the reset message while the HUD is off.
    )
    private static void aurolith$blockResetMessageWhenHudOff(Player entity, int type, int pressedms, CallbackInfo ci) {
        // Entities that are not ServerPlayer instances fall through untouched, and only the
        // per-player visibility read from CyclerCustomizationService decides the cancel.
        if (entity instanceof ServerPlayer player && !CyclerCustomizationService.isOverlayVisible(player)) {
            ci.cancel();
        }
    }
}
