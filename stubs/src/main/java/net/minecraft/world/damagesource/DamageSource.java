// Stand-in of Minecraft's net.minecraft.world.damagesource.DamageSource: who caused the damage.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity causingEntity;

    public DamageSource(String type, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public String getType() { return type; }

    /** getEntity: the entity responsible */
    public Entity m_7639_() { return causingEntity; }
}
