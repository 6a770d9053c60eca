/*
 * Exposes JJSH RaidManager's static onRaiderDeath as a callable interface method for the Geto
 * absorb mixin; the throwing body runs only if the invoker was not applied.
 */
package com.lanlaza.cursedkeys.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Soft-compat invoker for JJSH's static raider death handler.
 */
@Pseudo
@Mixin(targets = "sho.jjsh.raid.RaidManager", remap = false)
public interface JjshRaidManagerInvoker {
    @Invoker("onRaiderDeath")
    static void jjck$onRaiderDeath(LevelAccessor world, Entity entity) {
        throw new AssertionError();
    }
}
