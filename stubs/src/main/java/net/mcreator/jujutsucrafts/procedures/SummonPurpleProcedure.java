// Stand-in of the JJSK add-on's Extension Purple: each call charges the entity's purplecnt; at 32
// the purple fires, a range attack around it.
package net.mcreator.jujutsucrafts.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SummonPurpleProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128347_("purplecnt", data.m_128459_("purplecnt") + 1);
        if (data.m_128459_("purplecnt") == 32) {
            data.m_128347_("Damage", 30);
            data.m_128347_("Range", 4);
            RangeAttackPProcedure.execute(world, x, y, z, entity);
        }
    }
}
