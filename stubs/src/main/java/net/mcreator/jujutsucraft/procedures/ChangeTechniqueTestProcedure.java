// Stand-in of the host mod's test of a select number: true when the technique does NOT offer it.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ChangeTechniqueTestProcedure {
    public static boolean execute(LevelAccessor world, double x, double y, double z, Entity entity, int technique, int select) {
        return KeyChangeTechniqueOnKeyPressedProcedure.moveOf(technique, select) == null;
    }
}
