// Stand-in of the host mod's start-technique key release: the key is no longer held.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class KeyStartTechniqueOnKeyReleasedProcedure {
    public static void execute(Entity entity) {
        if (entity != null) {
            entity.getPersistentData().m_128379_("PRESS_Z", false);
        }
    }
}
