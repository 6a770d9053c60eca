// Stand-in of Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of the
// level, whose clock follows the server's.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension, new GameRules());
    }

    @Override public MinecraftServer m_7654_() { return null; }

    /** Only sounds that the local player makes itself are played on the client. */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except != null && except == Minecraft.m_91087_().f_91074_) {
            Minecraft.m_91087_().m_91106_().heard(sound.m_11660_());
        }
    }
}
