// Stand-in of the host mod's area attack: every other living entity within the attacker's "Range"
// of the point takes its "Damage" and the attack's effect.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public class RangeAttackProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null) {
            return;
        }
        double range = Math.max(0.5D, entity.getPersistentData().m_128459_("Range"));
        float damage = (float) entity.getPersistentData().m_128459_("Damage");
        AABB area = new AABB(x - range, y - range, z - range, x + range, y + range, z + range);
        for (LivingEntity target : world.m_6443_(LivingEntity.class, area, candidate -> candidate != entity && candidate.m_6084_())) {
            target.m_6469_(new DamageSource("jujutsucraft:damage_curse", entity), damage);
            EffectAttackProcedure.execute(world, target, entity);
        }
    }
}
