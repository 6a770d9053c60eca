// Stand-in of the host mod's set-up of a shikigami called by Chimera Shadow Garden: it belongs to
// the domain's user.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class ChimeraShadowGardenSetProcedure {
    public static void execute(Entity entity, Entity summoned) {
        if (entity == null || summoned == null) {
            return;
        }
        summoned.getPersistentData().m_128359_("OWNER_UUID", entity.m_20149_());
        summoned.getPersistentData().m_128379_("domain_entity", true);
    }
}
