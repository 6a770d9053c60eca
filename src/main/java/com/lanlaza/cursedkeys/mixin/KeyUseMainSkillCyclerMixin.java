/*
 * Gates the main-skill key-press procedure at its start: the original body is cancelled while the
 * cycler overlay is hidden, or when CyclerCustomizationService reports that it handled the press
 * with its own move.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.client.CyclerClientState;
import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;

import net.mcreator.jujutsucraft.procedures.KeyUseMainSkillOnKeyPressedProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyUseMainSkillOnKeyPressedProcedure.class, remap = false)
public class KeyUseMainSkillCyclerMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void aurolith$useConfiguredMainMove(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // A ServerPlayer is also a Player, so it meets this test first and reaches the per-player
        // service check only when p.m_9236_().m_5776_() is false.
        if (entity instanceof Player p && p.m_9236_().m_5776_() && !CyclerClientState.isOverlayVisible()) {
            ci.cancel();
        } else if (entity instanceof ServerPlayer serverPlayer
                && !CyclerCustomizationService.isOverlayVisible(serverPlayer)) {
            ci.cancel();
        } else if (CyclerCustomizationService.handleCustomMainSkill(world, x, y, z, entity)) {
            ci.cancel();
        }
    }
}
