// Stand-in of Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance: a base value
// and modifiers; the value adds the modifiers (the mod uses addition only).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) { this.baseValue = value; }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    /** addPermanentModifier */
    public void m_22125_(AttributeModifier modifier) { modifiers.put(modifier.m_22209_(), modifier); }

    /** removeModifier(UUID) */
    public void m_22120_(UUID id) { modifiers.remove(id); }

    /** getValue */
    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            // Every modifier adds its amount, whatever its operation; Minecraft also applies the
            // multiply operations and caches the result.
            value += modifier.m_22218_();
        }
        return attribute.m_6740_(value);
    }
}
