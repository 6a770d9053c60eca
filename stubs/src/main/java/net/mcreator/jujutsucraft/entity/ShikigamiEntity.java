// Stand-in of the host's other entities (shikigami and the like), one class for all that the mod never names: a mob with the host's persistent data.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class ShikigamiEntity extends Mob {
    public ShikigamiEntity(EntityType<? extends ShikigamiEntity> type, Level level) {
        super(type, level);
    }
}
