// Stand-in of Minecraft's net.minecraft.client.sounds.SoundManager: no audio; it records what is
// played. As in the game, a mod's sound plays only when its assets/<namespace>/sounds.json names the
// event and the sound files it lists exist; vanilla sounds are taken as known.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.ClasspathResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    private final List<String> played = new ArrayList<>();

    /** play */
    public void m_120367_(SoundInstance sound) {
        heard(sound.m_7904_());
    }

    public void heard(ResourceLocation location) {
        played.add(isKnown(location) ? location.toString() : "unknown sound event " + location);
    }

    /** Sounds played since the last call. */
    public List<String> drain() {
        List<String> copy = List.copyOf(played);
        played.clear();
        return copy;
    }

    private static boolean isKnown(ResourceLocation location) {
        if (location.m_135827_().equals("minecraft")) {
            return true;
        }
        try (InputStream input = ClasspathResources.open("assets/" + location.m_135827_() + "/sounds.json")) {
            JsonObject sounds = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject event = sounds.getAsJsonObject(location.m_135815_());
            if (event == null) {
                return false;
            }
            for (JsonElement sound : event.getAsJsonArray("sounds")) {
                String name = sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString();
                ResourceLocation file = new ResourceLocation(name.contains(":") ? name : location.m_135827_() + ":" + name);
                if (!ClasspathResources.exists("assets/" + file.m_135827_() + "/sounds/" + file.m_135815_() + ".ogg")) {
                    return false;
                }
            }
            return true;
        } catch (IOException | RuntimeException missing) {
            return false;
        }
    }
}
