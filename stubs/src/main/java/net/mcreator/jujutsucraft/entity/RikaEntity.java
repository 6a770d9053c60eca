// Stand-in of the host mod's RikaEntity: a mob with the host's persistent data.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class RikaEntity extends Mob {
    public RikaEntity(EntityType<? extends RikaEntity> type, Level level) {
        super(type, level);
    }
}
