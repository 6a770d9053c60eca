// Stand-in of the host mod's HUD procedure OverlayDefaultSkillProcedure: whether the selected move shows the basic attack icon.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class OverlayDefaultSkillProcedure {
    public static boolean execute(Entity entity) {
        if (entity == null) {
            return false;
        }
        JujutsucraftModVariables.PlayerVariables v = vars(entity);
        return v.PhysicalAttack && v.PlayerSelectCurseTechnique <= 2;
    }

    private static JujutsucraftModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
    }
}
