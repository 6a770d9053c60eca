/*
 * Redirects the single resyncRaiderCount call inside JJSH's raid tick to a method that does
 * nothing, so the raider count is not recomputed there each tick.
 */
package com.lanlaza.cursedkeys.mixin;

import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Suppresses JJSH's raider-count resync during raid ticks.
 */
@Pseudo
@Mixin(targets = "sho.jjsh.raid.RaidManager", remap = false)
public class JjshRaidCounterResyncMixin {
    @Redirect(
            method = "tickRaid(Lnet/minecraft/world/level/LevelAccessor;Lsho/jjsh/raid/RaidInstance;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lsho/jjsh/raid/RaidManager;resyncRaiderCount(Lnet/minecraft/world/level/LevelAccessor;Lsho/jjsh/raid/RaidInstance;)V",
                    remap = false
            ),
            require = 1,
            allow = 1
    )
    private static void jjck$skipSpatialRaiderResync(LevelAccessor world, @Coerce Object raid) {
        // Intentionally empty.
    }
}
