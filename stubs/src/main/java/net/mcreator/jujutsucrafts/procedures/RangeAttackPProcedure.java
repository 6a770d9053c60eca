// Stand-in of the JJSK add-on's range attack: the host's, with the entity's Damage and Range.
package net.mcreator.jujutsucrafts.procedures;

import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class RangeAttackPProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        RangeAttackProcedure.execute(world, x, y, z, entity);
    }
}
