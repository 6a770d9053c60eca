// Stand-in of Minecraft's net.minecraft.server.players.PlayerList: the players on the server,
// joining, leaving and respawning with Forge's player events.
package net.minecraft.server.players;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayer(UUID) */
    public ServerPlayer m_11259_(UUID id) {
        return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null);
    }

    /** placeNewPlayer */
    public void m_11261_(Connection connection, ServerPlayer player) {
        player.connection = connection;
        players.add(player);
        player.m_284548_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** remove */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().removeEntity(player);
        players.remove(player);
    }

    /** respawn: a new player entity takes the old one's place; Forge's Clone event copies data. */
    public ServerPlayer m_11236_(ServerPlayer old) {
        ServerLevel level = server.m_129783_();
        old.m_284548_().removeEntity(old);
        players.remove(old);
        ServerPlayer respawned = new ServerPlayer(server, level, old.m_36316_());
        respawned.connection = old.connection;
        // Unlike the game, which uses the player's saved respawn point and dimension, this stub
        // always respawns at 0.5, Level.FLOOR_Y, 0.5 in the level m_129783_ returns.
        respawned.m_6034_(0.5D, Level.FLOOR_Y, 0.5D);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, old));
        players.add(respawned);
        level.m_7967_(respawned);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned));
        return respawned;
    }
}
