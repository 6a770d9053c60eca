package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;

import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyChangeTechniqueOnKeyPressedProcedure.class, remap = false)
public class KeyChangeTechniqueCyclerMixin {
    /**
     * Steps the selection through the cycler's enabled moves and cancels the original procedure.
     * When the cycler has nothing to cycle, the original procedure runs.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void aurolith$cycleEditorMoves(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (CyclerCustomizationService.handleCustomCycle(world, x, y, z, entity)) {
            ci.cancel();
        }
    }
}
