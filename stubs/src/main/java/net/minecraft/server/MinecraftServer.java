// Stand-in of Minecraft's net.minecraft.server.MinecraftServer (the integrated server): its levels,
// players, advancements and game rules, ticked by the game. Levels are the overworld and every
// dimension that a data pack declares (data/<namespace>/dimension/<name>.json).
package net.minecraft.server;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.ClasspathResources;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MinecraftServer {
    private static final Pattern DIMENSION_FILE = Pattern.compile("data/([^/]+)/dimension/(.+)\\.json");
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    public MinecraftServer() {
        // Only the overworld is built in. The nether and the end, which a default Minecraft world
        // always has, exist here only if a data pack file declares them.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        for (String path : ClasspathResources.find(DIMENSION_FILE)) {
            Matcher matcher = DIMENSION_FILE.matcher(path);
            matcher.matches();
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(matcher.group(1), matcher.group(2)));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public PlayerList m_6846_() { return playerList; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public GameRules m_129900_() { return gameRules; }

    /** One server tick. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
    }
}
