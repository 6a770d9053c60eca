// Stand-in of Minecraft's net.minecraft.advancements.Advancement: an id and its criteria.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

import java.util.List;

public class Advancement {
    private final ResourceLocation id;
    /**
     * Bare names, unlike the game's name-to-Criterion map.
     */
    private final List<String> criteria;

    public Advancement(ResourceLocation id, List<String> criteria) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
    }

    public List<String> criteria() { return criteria; }
}
