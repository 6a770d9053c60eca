// Stand-in of the host mod's Chimera Shadow Garden: every shikigami whose Ten Shadows technique the
// user holds (persistent TenShadowsTechniqueN above 0) is called into the domain around the user.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

public class ChimeraShadowGardenActiveProcedure {
    private static final Map<Integer, Supplier<? extends EntityType<?>>> BY_TECHNIQUE = new TreeMap<>(Map.of(
            1, JujutsucraftModEntities.DIVINE_DOG_WHITE, 2, JujutsucraftModEntities.DIVINE_DOG_BLACK,
            3, JujutsucraftModEntities.DIVINE_DOG_TOTALITY, 4, JujutsucraftModEntities.NUE, 6, JujutsucraftModEntities.TOAD,
            7, JujutsucraftModEntities.MAX_ELEPHANT, 10, JujutsucraftModEntities.PIERCING_OX, 11, JujutsucraftModEntities.TIGER_FUNERAL,
            13, JujutsucraftModEntities.MERGED_BEAST_AGITO, 14, JujutsucraftModEntities.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA));

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(world instanceof Level level) || entity == null || world.m_5776_()) {
            return;
        }
        BY_TECHNIQUE.forEach((technique, type) -> {
            if (entity.getPersistentData().m_128459_("TenShadowsTechnique" + technique) <= 0) {
                return;
            }
            Entity shikigami = type.get().m_20615_(level);
            shikigami.m_6034_(x + technique, y, z);
            ChimeraShadowGardenSetProcedure.execute(entity, shikigami);
            level.m_7967_(shikigami);
        });
    }
}
