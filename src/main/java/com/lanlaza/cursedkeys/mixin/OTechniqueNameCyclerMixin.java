/*
 * Supplies the technique name for the cycler's selected move on the entity held in
 * Minecraft.m_91087_().f_91074_. For a player passing m_6144_() whose selected move is a native
 * technique matching the capability's selected technique, the capability's name is used if it is
 * not blank. Otherwise CyclerClientState's display name is used if it is not blank; when it is
 * blank, or no move is selected, the original procedure answers.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.client.CyclerClientState;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.OTechniqueNameProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OTechniqueNameProcedure.class, remap = false)
public class OTechniqueNameCyclerMixin {
    /**
     * The descriptor restricts the injection to execute taking one Entity and returning String.
     */
    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private static void aurolith$useCyclerSelectedMoveName(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null || entity != Minecraft.m_91087_().f_91074_)
            return;
        if (!CyclerClientState.hasSelectedMove())
            return;

        String selectedMoveId = CyclerClientState.getSelectedMoveId();
        if (entity instanceof Player player && player.m_6144_() && selectedMoveId.startsWith("native:")) {
            try {
                // Parsed as in the cost line: "native:3" yields 3, and unparsable text is
                // swallowed so that the display name is tried next.
                int selectedNumber = Integer.parseInt(selectedMoveId.substring("native:".length()));
                var vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .orElse(null);
                if (vars != null && Math.round(vars.PlayerSelectCurseTechnique) == selectedNumber
                        && vars.PlayerSelectCurseTechniqueName != null && !vars.PlayerSelectCurseTechniqueName.isBlank()) {
                    cir.setReturnValue(vars.PlayerSelectCurseTechniqueName);
                    return;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        String selectedMoveName = CyclerClientState.getSelectedMoveDisplayName();
        // Unlike the cost line, nothing is set for a blank name, which leaves the original text in
        // place.
        if (selectedMoveName != null && !selectedMoveName.isBlank()) {
            cir.setReturnValue(selectedMoveName);
        }
    }
}
