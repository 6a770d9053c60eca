/*
 * Takes over the reset-technique key procedure for the cycler, dropping presses on whichever side
 * has the overlay hidden. Otherwise it lets CyclerCustomizationService try the reset first.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.client.CyclerClientState;
import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;

import net.mcreator.jujutsucraft.procedures.KeyResetTechniqueOnKeyPressedProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyResetTechniqueOnKeyPressedProcedure.class, remap = false)
public class KeyResetTechniqueCyclerMixin {
    /**
     * Cancels reset presses while the cycler HUD is hidden. Otherwise, when the cycler handles the
     * reset to the first editor move, plays the feedback sound and cancels the original procedure.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void aurolith$resetToFirstEditorMove(LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (entity == null) {
            return;
        }

        // Client-side players are checked against CyclerClientState, while the server visibility
        // service below is consulted only for ServerPlayer instances.
        if (entity instanceof Player && ((Player) entity).m_9236_().m_5776_()
                && !CyclerClientState.isOverlayVisible()) {
            ci.cancel();
            return;
        }

        if (entity instanceof ServerPlayer serverPlayer
                && !CyclerCustomizationService.isOverlayVisible(serverPlayer)) {
            ci.cancel();
            return;
        }

        // A false result leaves the original reset procedure to run as usual.
        if (!CyclerCustomizationService.handleResetSelection(world, x, y, z, entity)) {
            return;
        }

        // The sound plays only for players, but the original procedure is cancelled for any entity
        // whose reset was handled.
        if (entity instanceof Player _player) {
            _player.m_9236_().m_6263_(null, _player.m_20185_(), _player.m_20186_(), _player.m_20189_(),
                    SoundEvents.f_12490_.get(), SoundSource.MASTER, 1.0F, 1.0F);
        }
        ci.cancel();
    }
}
