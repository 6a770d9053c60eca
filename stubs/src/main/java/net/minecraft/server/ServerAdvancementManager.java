// Stand-in of Minecraft's net.minecraft.server.ServerAdvancementManager: advancements loaded, as the
// game loads them from data packs, from data/<namespace>/advancements/**.json on the class path.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.ClasspathResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerAdvancementManager {
    private static final Pattern ADVANCEMENT_FILE = Pattern.compile("data/([^/]+)/advancements/(.+)\\.json");
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        for (String path : ClasspathResources.find(ADVANCEMENT_FILE)) {
            Matcher matcher = ADVANCEMENT_FILE.matcher(path);
            matcher.matches();
            ResourceLocation id = new ResourceLocation(matcher.group(1), matcher.group(2));
            try (InputStream input = ClasspathResources.open(path)) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
                // Only the criteria names are kept. The parent, display, rewards and requirements
                // that Minecraft reads from the file are ignored here.
                advancements.put(id, new Advancement(id, new ArrayList<>(json.getAsJsonObject("criteria").keySet())));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    /** getAdvancement */
    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }
}
