// Stand-in of Forge's net.minecraftforge.fml.ModList: answers which mods are loaded.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Set by the loader as mods load or are removed. */
    public void setLoaded(String modId, boolean present) {
        if (present) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }
}
