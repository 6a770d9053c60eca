/*
 * Just before Geto's absorb handler stores a right-clicked entity, checks whether that entity
 * carries the JJSH raider flag. If it does, JJSH's raider death handler is run through
 * JjshRaidManagerInvoker first, so an absorbed raider is completed for its raid.
 */
package com.lanlaza.cursedkeys.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Completes a JJSH raid raider when Geto absorbs it.
 *
 * <p>Calls JJSH's own raider death handler immediately before the capture.
 */
@Pseudo
@Mixin(targets = "sho.jjsh.geto.GetoSorcererAbsorbHandler", remap = false)
public class JjshGetoRaidAbsorbCompletionMixin {
    /**
     * Persistent-data key whose boolean value marks an entity as a raid raider.
     */
    private static final String RAIDER_TAG = "jjsh_raider";

    /**
     * Setting both require and allow to 1 means exactly one storeLivingInDimension call must
     * match, so the death handler runs at most once per absorb.
     */
    @Inject(
            method = "onRightClickEntity(Lnet/minecraftforge/event/entity/player/PlayerInteractEvent$EntityInteract;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lsho/jjsh/geto/GetoSpiritRegistry;storeLivingInDimension(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;D)V",
                    shift = At.Shift.BEFORE,
                    remap = false
            ),
            require = 1,
            allow = 1
    )
    private static void jjck$completeAbsorbedRaider(PlayerInteractEvent.EntityInteract event, CallbackInfo ci) {
        if (event.getTarget() instanceof LivingEntity target
                && target.getPersistentData().m_128471_(RAIDER_TAG)) {
            JjshRaidManagerInvoker.jjck$onRaiderDeath(target.m_9236_(), target);
        }
    }
}
