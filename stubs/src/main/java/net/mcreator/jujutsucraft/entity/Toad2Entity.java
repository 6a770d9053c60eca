// Stand-in of the host mod's Toad2Entity: a mob with the host's persistent data.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Toad2Entity extends Mob {
    public Toad2Entity(EntityType<? extends Toad2Entity> type, Level level) {
        super(type, level);
    }
}
