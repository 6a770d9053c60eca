// Stand-in of Minecraft's net.minecraft.server.level.ServerLevel: a server level that ticks its
// entities, finds them by UUID, keeps saved data and sends sounds to the players' clients.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.util.List;
import java.util.UUID;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension, server.m_129900_());
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** One game tick: time moves on and every entity ticks. */
    public void tick() {
        setGameTime(m_46467_() + 1);
        for (Entity entity : entities()) {
            if (!entity.m_213877_()) {
                entity.tick();
            }
        }
    }

    /** getEntity(UUID) */
    public Entity m_8791_(UUID id) {
        return entities().stream().filter(entity -> entity.m_20148_().equals(id)).findFirst().orElse(null);
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return entities(); }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return entities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Position, volume, pitch and source are ignored, so every other player in this level
        // hears the sound. Minecraft sends it only to players within a range that grows with
        // volume.
        for (ServerPlayer player : m_6907_()) {
            if (player != except) {
                player.playSoundOnClient(sound);
            }
        }
    }
}
