/*
 * Supplies the cost line for the cycler's selected move on the entity held in
 * Minecraft.m_91087_().f_91074_. When that player passes m_6144_() and the move id names a native
 * technique that matches the capability's selected technique, the capability's own rounded cost is
 * shown. Otherwise the cost comes from CyclerClientState, and with no selected move the original
 * procedure answers.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.client.CyclerClientState;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.OCostProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OCostProcedure.class, remap = false)
public class OCostCyclerMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aurolith$useCyclerSelectedMoveCost(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null || entity != Minecraft.m_91087_().f_91074_)
            return;
        if (!CyclerClientState.hasSelectedMove())
            return;

        String selectedMoveId = CyclerClientState.getSelectedMoveId();
        if (entity instanceof Player player && player.m_6144_() && selectedMoveId.startsWith("native:")) {
            try {
                // The id after the prefix must be an integer: "native:7" gives 7, while "native:x"
                // throws, the exception is ignored, and the cycler cost is used.
                int selectedNumber = Integer.parseInt(selectedMoveId.substring("native:".length()));
                var vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .orElse(null);
                // The stored selection is rounded before comparing, so 7.0 matches 7; a missing
                // capability also falls through to the cycler cost.
                if (vars != null && Math.round(vars.PlayerSelectCurseTechnique) == selectedNumber) {
                    cir.setReturnValue(
                            Component.m_237115_("jujutsu.overlay.cost").getString() + ": "
                                    + Math.round(vars.PlayerSelectCurseTechniqueCost));
                    return;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        cir.setReturnValue(
                Component.m_237115_("jujutsu.overlay.cost").getString()
                        + ": " + CyclerClientState.getSelectedMoveDisplayCost());
    }
}
