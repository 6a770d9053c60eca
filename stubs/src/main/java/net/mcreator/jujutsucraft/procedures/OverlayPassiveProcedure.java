// Stand-in of the host mod's HUD procedure OverlayPassiveProcedure: whether the selected move shows the passive icon.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class OverlayPassiveProcedure {
    public static boolean execute(Entity entity) {
        if (entity == null) {
            return false;
        }
        return vars(entity).PassiveTechnique;
    }

    private static JujutsucraftModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
    }
}
