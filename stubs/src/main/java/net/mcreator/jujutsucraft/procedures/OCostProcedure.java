// Stand-in of the host mod's HUD procedure OCostProcedure: the selected move's cost line.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class OCostProcedure {
    public static String execute(Entity entity) {
        if (entity == null) {
            return "";
        }
        return vars(entity).OverlayCost + ": " + Math.round(vars(entity).PlayerSelectCurseTechniqueCost);
    }

    private static JujutsucraftModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
    }
}
