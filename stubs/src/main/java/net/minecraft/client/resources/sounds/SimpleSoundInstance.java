// Stand-in of Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float pitch;

    private SimpleSoundInstance(ResourceLocation location, float pitch) {
        this.location = location;
        this.pitch = pitch;
    }

    /** forUI */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        // Keeps only location and pitch, while the game's UI sound also sets volume.
        return new SimpleSoundInstance(sound.m_11660_(), pitch);
    }

    @Override
    public ResourceLocation m_7904_() { return location; }
}
