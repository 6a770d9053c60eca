// Stand-in of the host mod's sound registry: the sounds the mod plays by id.
package net.mcreator.jujutsucraft.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModSounds {
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "jujutsucraft");

    public static final RegistryObject<SoundEvent> FRAME_SET = REGISTRY.register("frame_set",
            () -> SoundEvent.m_262824_(new ResourceLocation("jujutsucraft", "frame_set")));
}
