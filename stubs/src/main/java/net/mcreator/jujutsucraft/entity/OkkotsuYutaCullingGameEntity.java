// Stand-in of the host mod's OkkotsuYutaCullingGameEntity: a mob with the host's persistent data.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class OkkotsuYutaCullingGameEntity extends Mob {
    public OkkotsuYutaCullingGameEntity(EntityType<? extends OkkotsuYutaCullingGameEntity> type, Level level) {
        super(type, level);
    }
}
