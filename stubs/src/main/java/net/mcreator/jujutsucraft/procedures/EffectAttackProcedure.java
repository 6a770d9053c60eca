// Stand-in of the host mod's attack effect on a target: Kashimo's knockback hit (skill 701, or 4201
// for the NPC) adds 1 Thunder to the target, his barrage (702 or 4202) 0.1.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class EffectAttackProcedure {
    public static void execute(LevelAccessor world, Entity target, Entity attacker) {
        if (target == null || attacker == null) {
            return;
        }
        CompoundTag targetData = target.getPersistentData();
        double skill = attacker.getPersistentData().m_128459_("skill");
        if (skill == 701 || skill == 4201) {
            targetData.m_128347_("Thunder", targetData.m_128459_("Thunder") + 1);
        } else if (skill == 702 || skill == 4202) {
            targetData.m_128347_("Thunder", targetData.m_128459_("Thunder") + 0.1);
        }
    }
}
