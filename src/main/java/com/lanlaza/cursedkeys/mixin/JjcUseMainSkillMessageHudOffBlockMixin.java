/*
 * Cancels the use-main-skill key message's press action at the head whenever a server player sends
 * it with their cycler overlay hidden, so the selected move is not used.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;

import net.mcreator.jujutsucraft.network.KeyUseMainSkillMessage;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyUseMainSkillMessage.class, remap = false)
public class JjcUseMainSkillMessageHudOffBlockMixin {
    @Inject(
            method = "pressAction",
            at = @At("HEAD"),
            cancellable = true,
            require = 0 // Blocks Use Selected while the HUD is off.
    )
    private static void aurolith$blockUseMainMessageWhenHudOff(Player entity, int type, int pressedms, CallbackInfo ci) {
        // Visibility is read per player from CyclerCustomizationService, and other entity types
        // pass through to the original handler.
        if (entity instanceof ServerPlayer player && !CyclerCustomizationService.isOverlayVisible(player)) {
            ci.cancel();
        }
    }
}
