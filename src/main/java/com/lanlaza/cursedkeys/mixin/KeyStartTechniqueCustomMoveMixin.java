/*
 * Runs at the head of the start-technique key procedure and routes the press through the cycler
 * and cooldown services. Stunned players are cancelled outright. Otherwise the server clears
 * Hakari domain idle state and each side prepares its selected native move. The custom-move start
 * and then the native-move start are passed to CyclerCustomizationService, and the original
 * procedure is cancelled only on the server when the native start reports it handled the press.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;
import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;

import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts the activation of the currently selected native or custom technique.
 */
@Mixin(value = KeyStartTechniqueOnKeyPressedProcedure.class, remap = false)
public class KeyStartTechniqueCustomMoveMixin {
    /**
     * Does nothing while the cycler service requests a bypass.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aurolith$startSelectedCustomMove(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        // The bypass check comes first, so a bypassed press skips even the stun cancel.
        if (CyclerCustomizationService.shouldBypass()) {
            return;
        }
        if (entity instanceof Player player && TechniqueCooldownService.isStunned(player)) {
            ci.cancel();
            return;
        }
        boolean server = entity instanceof ServerPlayer;
        boolean client = entity instanceof Player && ((Player) entity).m_9236_().m_5776_();
        if (server) {
            TechniqueCooldownService.clearHakariDomainIdleRuntime((ServerPlayer) entity);
        }
        // The client and the server each prepare the selected native move on their own side.
        if (client) {
            CyclerCustomizationService.prepareClientSelectedNativeMove(world, x, y, z, (Player) entity);
        }
        if (server) {
            CyclerCustomizationService.prepareServerSelectedNativeMove(world, x, y, z, (ServerPlayer) entity);
        }

        CyclerCustomizationService.handleSelectedCustomMoveStart(world, x, y, z, entity);

        boolean nativeHandled = CyclerCustomizationService.handleSelectedNativeMoveStart(world, x, y, z, entity);
        // On the client, the original procedure still runs even when the native start was handled.
        if (server && nativeHandled) {
            ci.cancel();
        }
    }
}
