// Stand-in of Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier: an id and an
// amount (the mod adds only ADDITION modifiers; name and operation are not read).
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    public enum Operation { ADDITION }

    private final UUID id;
    private final double amount;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.amount = amount;
    }

    public UUID m_22209_() { return id; }
    public double m_22218_() { return amount; }
}
