// Stand-in of the JJSK add-on's Masakado cursed spirit: a mob.
package net.mcreator.jujutsucrafts.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class MasakadoCursedSpiritEntity extends Mob {
    public MasakadoCursedSpiritEntity(EntityType<? extends MasakadoCursedSpiritEntity> type, Level level) {
        super(type, level);
    }
}
