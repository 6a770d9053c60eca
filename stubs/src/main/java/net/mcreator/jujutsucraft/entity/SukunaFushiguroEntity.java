// Stand-in of the host mod's SukunaFushiguroEntity: a mob with the host's persistent data.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class SukunaFushiguroEntity extends Mob {
    public SukunaFushiguroEntity(EntityType<? extends SukunaFushiguroEntity> type, Level level) {
        super(type, level);
    }
}
