// Stand-in of Minecraft's net.minecraft.world.entity.ai.attributes.Attribute: a ranged attribute.
package net.minecraft.world.entity.ai.attributes;

/**
 * Clamps like the game's ranged attribute, but NaN passes through here, where the game gives min.
 */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double m_22082_() { return defaultValue; }

    /** sanitizeValue */
    public double m_6740_(double value) { return Math.max(min, Math.min(max, value)); }

    @Override
    public String toString() { return descriptionId; }
}
