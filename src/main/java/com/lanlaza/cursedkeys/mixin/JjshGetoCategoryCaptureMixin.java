/*
 * Hooks the Geto absorb handler's right-click path and hands the target to
 * GetoSpiritCategoryHandler just before it is stored in the spirit registry. As a pseudo target,
 * the handler class may be absent without breaking loading.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.compat.GetoSpiritCategoryHandler;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Optional Geto soft-dep: marks the captured target right before Geto stores it.
 *
 * <p>This participates in the existing absorb storage path instead of replacing Geto's event handler.
 */
@Pseudo
@Mixin(targets = "sho.jjsh.geto.GetoSorcererAbsorbHandler", remap = false)
public class JjshGetoCategoryCaptureMixin {
    /**
     * With require = 1 the mixin fails if the storeLivingInDimension call can no longer be found,
     * rather than silently skipping the mark.
     */
    @Inject(
            method = "onRightClickEntity(Lnet/minecraftforge/event/entity/player/PlayerInteractEvent$EntityInteract;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lsho/jjsh/geto/GetoSpiritRegistry;storeLivingInDimension(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;D)V",
                    shift = At.Shift.BEFORE,
                    remap = false
            ),
            require = 1
    )
    private static void jjck$recordHumanAllyCategory(PlayerInteractEvent.EntityInteract event, CallbackInfo ci) {
        // Non-living targets are skipped, and the mark is made before the registry stores the
        // entity.
        if (event.getTarget() instanceof LivingEntity target) {
            GetoSpiritCategoryHandler.markCapturedTarget(target);
        }
    }
}
