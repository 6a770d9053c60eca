// Stand-in of Forge's registry implementation: a two-way map of id and object; ids are unique.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    @Override public ResourceLocation getRegistryName() { return name; }

    /**
     * Registers at any time and silently replaces a reused id; Forge's registries refuse additions
     * once frozen.
     */
    @Override
    public synchronized void register(ResourceLocation key, V value) {
        byKey.put(key, value);
        byValue.put(value, key);
    }

    @Override public synchronized V getValue(ResourceLocation key) { return byKey.get(key); }
    @Override public synchronized ResourceLocation getKey(V value) { return byValue.get(value); }
    @Override public synchronized boolean containsKey(ResourceLocation key) { return byKey.containsKey(key); }
    @Override public synchronized Set<ResourceLocation> getKeys() { return Set.copyOf(byKey.keySet()); }
}
