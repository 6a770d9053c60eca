/*
 * Makes the default-skill icon check follow the cycler: for the entity held in
 * Minecraft.m_91087_().f_91074_ with a selected move, CyclerClientState's default-icon flag is the
 * answer; otherwise the original procedure decides.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.client.CyclerClientState;

import net.mcreator.jujutsucraft.procedures.OverlayDefaultSkillProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OverlayDefaultSkillProcedure.class, remap = false)
public class OverlayDefaultSkillCyclerMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aurolith$useSelectedMoveDefaultIcon(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity == null || entity != Minecraft.m_91087_().f_91074_)
            return;
        if (!CyclerClientState.hasSelectedMove())
            return;
        // Setting the value even when it is false means a selected move without the flag turns
        // this icon off instead of leaving the original answer.
        cir.setReturnValue(CyclerClientState.isSelectedMoveDefaultIcon());
    }
}
