// Stand-in of the host mod's projectile set-up: the projectile carries its caster's attack values.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class SetRangedAmmoProcedure {
    public static void execute(Entity entity, Entity ammo) {
        if (entity == null || ammo == null) {
            return;
        }
        ammo.getPersistentData().m_128347_("Damage", entity.getPersistentData().m_128459_("Damage"));
        ammo.getPersistentData().m_128347_("Range", entity.getPersistentData().m_128459_("Range"));
        ammo.getPersistentData().m_128347_("skill", entity.getPersistentData().m_128459_("skill"));
        ammo.getPersistentData().m_128359_("OWNER_UUID", entity.m_20149_());
    }
}
