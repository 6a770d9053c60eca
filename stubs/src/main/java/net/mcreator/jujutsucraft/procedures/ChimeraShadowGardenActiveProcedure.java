// Stand-in of the host mod's Chimera Shadow Garden: every shikigami whose Ten Shadows technique the
// user holds (persistent TenShadowsTechniqueN above 0) is called into the domain around the user.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import java.util.List;
import java.util.function.Supplier;

public class ChimeraShadowGardenActiveProcedure {
    private static final List<Supplier<? extends EntityType<?>>> BY_TECHNIQUE = List.of(
            JujutsucraftModEntities.DIVINE_DOG_WHITE, JujutsucraftModEntities.DIVINE_DOG_TOTALITY, JujutsucraftModEntities.NUE,
            JujutsucraftModEntities.TOAD, JujutsucraftModEntities.MAX_ELEPHANT);

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(world instanceof Level level) || entity == null || world.m_5776_()) {
            return;
        }
        for (int technique = 1; technique <= BY_TECHNIQUE.size(); technique++) {
            if (entity.getPersistentData().m_128459_("TenShadowsTechnique" + technique) <= 0) {
                continue;
            }
            Entity shikigami = BY_TECHNIQUE.get(technique - 1).get().m_20615_(level);
            shikigami.m_6034_(x + technique, y, z);
            ChimeraShadowGardenSetProcedure.execute(entity, shikigami);
            level.m_7967_(shikigami);
        }
    }
}
