/*
 * Cancels the targeted procedure's whole player-tick handler, in both phases, when either of the
 * player's technique values rounds to 5. A player without the capability is left to the original
 * handler. @Pseudo and require = 0 let this load when the target is absent.
 */
package com.lanlaza.cursedkeys.mixin;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsukaisengt.procedures.O5Procedure", remap = false)
public class Gt2OkkotsuPlayerTickDisableMixin {
    @Inject(
        method = "onPlayerTick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private static void jjck$disableGt2RikaStateMachine(TickEvent.PlayerTickEvent event, CallbackInfo ci) {
        Player player = event.player;
        JujutsucraftModVariables.PlayerVariables variables = player
            .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .orElse(null);
        // With no capability, the original handler runs unchanged.
        if (variables == null) {
            return;
        }

        // The technique values are doubles, so they are rounded first. For example, 4.6 rounds to
        // 5 and cancels, while 5.5 rounds to 6 and does not.
        if (Math.round(variables.PlayerCurseTechnique) == 5L || Math.round(variables.PlayerCurseTechnique2) == 5L) {
            ci.cancel();
        }
    }
}
