// Stand-in of the host mod's Rika death procedure: the owner's Rika is gone.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class DieRikaProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity != null) {
            entity.getPersistentData().m_128379_("Dead", true);
        }
    }
}
