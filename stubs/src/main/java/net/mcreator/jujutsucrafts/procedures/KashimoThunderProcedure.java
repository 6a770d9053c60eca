// Stand-in of the JJSK add-on's Kashimo Thunder: each call charges cnt1 with sparks; the fifth
// strikes with lightning and a range attack (Damage 10, Range 4), then the charge starts again.
package net.mcreator.jujutsucrafts.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KashimoThunderProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128347_("cnt1", data.m_128459_("cnt1") + 1);
        ParticleGeneratorPProcedure.execute(world, x, y, z, entity, 0.5, 8, 1, 1, 0, 1, 0, 0, 0.1, 0, "electric_spark");
        if (data.m_128459_("cnt1") < 5) {
            return;
        }
        ParticleGeneratorPProcedure.execute(world, x, y, z, entity, 2, 30, 4, 4, 0, 2, 0, 0, 0.2, 0, "lightning");
        data.m_128347_("Damage", 10);
        data.m_128347_("Range", 4);
        RangeAttackPProcedure.execute(world, x, y, z, entity);
        data.m_128347_("cnt1", 0);
    }
}
