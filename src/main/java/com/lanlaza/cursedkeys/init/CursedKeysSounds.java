/*
 * Declares three sound events in the jjck namespace through a Forge deferred register, created
 * once register hands the register to the mod event bus.
 */
package com.lanlaza.cursedkeys.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class CursedKeysSounds {
    /**
     * Private, so other code reaches the sounds only through the public RegistryObject fields.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "jjck");

    /**
     * Each sound's registry name matches the path of the ResourceLocation it is built with, so the
     * event id and the entry name stay the same.
     */
    public static final RegistryObject<SoundEvent> CURSED_CLICK = SOUNDS.register("cursed_click",
            () -> SoundEvent.m_262824_(new ResourceLocation("jjck", "cursed_click")));

    public static final RegistryObject<SoundEvent> CURSED_DRAG = SOUNDS.register("cursed_drag",
            () -> SoundEvent.m_262824_(new ResourceLocation("jjck", "cursed_drag")));

    public static final RegistryObject<SoundEvent> CURSED_RESET = SOUNDS.register("cursed_reset",
            () -> SoundEvent.m_262824_(new ResourceLocation("jjck", "cursed_reset")));

    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
