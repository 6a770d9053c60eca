// Stand-in of Minecraft's net.minecraft.locale.Language: en_us translations read, as the game
// does, from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import net.minecraft.server.packs.ClasspathResources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Map<String, String> translations;

    private Language() {
    }

    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            Map<String, String> loaded = new HashMap<>();
            for (String path : ClasspathResources.find(LANG_FILE)) {
                for (URL url : ClasspathResources.all(path)) {
                    try (InputStream input = url.openStream()) {
                        // Values are kept as written, while the game's loader rewrites numeric
                        // format codes such as %d to %s.
                        JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject()
                                .entrySet().forEach(e -> loaded.put(e.getKey(), e.getValue().getAsString()));
                    } catch (IOException exception) {
                        // A read failure throws here, where the game's client loader logs it and
                        // goes on.
                        throw new UncheckedIOException(exception);
                    }
                }
            }
            translations = loaded;
        }
        return translations;
    }

    public static boolean has(String key) { return translations().containsKey(key); }

    public static String translate(String key) { return translations().getOrDefault(key, key); }
}
