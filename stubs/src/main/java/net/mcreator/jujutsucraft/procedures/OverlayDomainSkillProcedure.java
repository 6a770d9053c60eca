// Stand-in of the host mod's HUD procedure OverlayDomainSkillProcedure: whether the selected move shows the domain icon.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class OverlayDomainSkillProcedure {
    public static boolean execute(Entity entity) {
        if (entity == null) {
            return false;
        }
        return Math.round(vars(entity).PlayerSelectCurseTechnique) == 20;
    }

    private static JujutsucraftModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
    }
}
