// Stand-in of the host mod's OkkotsuYutaEntity: a mob with the host's persistent data.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class OkkotsuYutaEntity extends Mob {
    public OkkotsuYutaEntity(EntityType<? extends OkkotsuYutaEntity> type, Level level) {
        super(type, level);
    }
}
