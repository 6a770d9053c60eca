/*
 * At the start of the toad summon procedure, a sneaking ServerPlayer whose cnt1 is 0 and whom
 * TenShadowsShiftFormCompatibilityHandler.canUseEnhancedToad accepts gets cnt5 set to 1. The
 * procedure body then runs with that value already in the tag.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.compat.TenShadowsShiftFormCompatibilityHandler;

import net.mcreator.jujutsucraft.procedures.SummonToadProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SummonToadProcedure.class, priority = 2_000_000, remap = false)
public class SummonToadEnhancedFormCompatibilityMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), require = 0)
    private static void jjck$allowEnhancedToadWithLivingNue(
            LevelAccessor world,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo ci) {
        // The cheap tag and sneak checks run first, so the handler is asked only for a server
        // player who is sneaking with cnt1 at 0.
        if (!(entity instanceof ServerPlayer player)
                || player.getPersistentData().m_128459_("cnt1") != 0.0D
                || !player.m_6144_()
                || !TenShadowsShiftFormCompatibilityHandler.canUseEnhancedToad(player)) {
            return;
        }

        // Written before the original body runs, so the procedure reads the new cnt5 value in this
        // same call.
        player.getPersistentData().m_128347_("cnt5", 1.0D);
    }
}
