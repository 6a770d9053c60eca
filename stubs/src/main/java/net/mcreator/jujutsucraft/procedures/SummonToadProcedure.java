// Stand-in of the host mod's Toad summon (Ten Shadows): the Toad, or the enhanced Toad when the
// summoner's cnt5 is 1 (the shift form), appears beside the summoner as its shikigami.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public class SummonToadProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(world instanceof Level level) || entity == null || world.m_5776_()) {
            return;
        }
        boolean enhanced = entity.getPersistentData().m_128459_("cnt5") == 1;
        Entity toad = (enhanced ? JujutsucraftModEntities.TOAD_2 : JujutsucraftModEntities.TOAD).get().m_20615_(level);
        toad.m_6034_(x + 1, y, z);
        toad.getPersistentData().m_128359_("OWNER_UUID", entity.m_20149_());
        level.m_7967_(toad);
    }
}
