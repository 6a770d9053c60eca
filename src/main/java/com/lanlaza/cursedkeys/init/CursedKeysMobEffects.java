/*
 * Declares a single mob effect, the global technique cooldown, in the jjck namespace through a
 * Forge deferred register. register must be given the mod event bus, or the effect is never
 * created.
 */
package com.lanlaza.cursedkeys.init;

import com.lanlaza.cursedkeys.cooldown.GlobalTechniqueCooldownEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CursedKeysMobEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jjck");

    /**
     * The constructor reference defers building the effect until the registry event fires.
     */
    public static final RegistryObject<MobEffect> GLOBAL_TECHNIQUE_COOLDOWN =
            MOB_EFFECTS.register("global_technique_cooldown", GlobalTechniqueCooldownEffect::new);

    public static void register(IEventBus eventBus) {
        MOB_EFFECTS.register(eventBus);
    }
}
