// Stand-in of the host mod's ProjectileSlashEntity: a mob with the host's persistent data.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class ProjectileSlashEntity extends Mob {
    public ProjectileSlashEntity(EntityType<? extends ProjectileSlashEntity> type, Level level) {
        super(type, level);
    }
}
