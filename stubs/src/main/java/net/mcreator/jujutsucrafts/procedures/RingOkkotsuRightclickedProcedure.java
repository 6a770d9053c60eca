// Stand-in of the JJSK add-on's Okkotsu ring use: with no skill running and the counters cnt1 and
// cnt2 at zero, it starts the ring's Rika skill (skill 9622).
package net.mcreator.jujutsucrafts.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class RingOkkotsuRightclickedProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        if (data.m_128459_("skill") == 0 && data.m_128459_("cnt1") == 0 && data.m_128459_("cnt2") == 0) {
            data.m_128347_("skill", 9622);
        }
    }
}
