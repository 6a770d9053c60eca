// Stand-in of Minecraft's net.minecraft.server.level.ServerPlayer: the server's player, whose
// messages and sounds go to its client through the connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** server */
    public final MinecraftServer f_8924_;
    public Connection connection;
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return advancements; }

    /**
     * Always en_us here, whereas Minecraft reports the language the client last sent in its
     * settings.
     */
    public String getLanguage() { return "en_us"; }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (connection != null) {
            connection.sendToClient(() -> Minecraft.m_91087_().gui().display(message, actionBar));
        }
    }

    @Override
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    public void playSoundOnClient(SoundEvent sound) {
        if (connection != null) {
            connection.sendToClient(() -> Minecraft.m_91087_().m_91106_().heard(sound.m_11660_()));
        }
    }

    /** A dead player stays until it respawns. */
    @Override
    public void m_6667_(DamageSource source) {
    }
}
