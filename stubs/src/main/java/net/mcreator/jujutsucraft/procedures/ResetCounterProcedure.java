// Stand-in of the host mod's counter reset: the technique counters cnt1 to cnt10 go back to 0.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public class ResetCounterProcedure {
    public static void execute(Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        for (int counter = 1; counter <= 10; counter++) {
            data.m_128347_("cnt" + counter, 0);
        }
        data.m_128379_("attack", false);
    }
}
