// Stand-in of the host mod's MergedBeastAgitoEntity: a mob with the host's persistent data.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class MergedBeastAgitoEntity extends Mob {
    public MergedBeastAgitoEntity(EntityType<? extends MergedBeastAgitoEntity> type, Level level) {
        super(type, level);
    }
}
