// Stand-in of the host mod's Projection Sorcery punch (skill 1907): cnt10 counts the charge; once
// charged (cnt10 20 to 25) each tick hits what is around the user.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SpeedIsPowerProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128347_("Damage", 8);
        data.m_128347_("Range", 2);
        if (data.m_128459_("cnt10") >= 20 && data.m_128459_("cnt10") <= 25) {
            RangeAttackProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
        }
        data.m_128347_("cnt10", data.m_128459_("cnt10") + 1);
    }
}
