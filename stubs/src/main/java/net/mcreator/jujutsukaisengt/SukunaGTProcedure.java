// Stand-in of the GT2 add-on's Sukuna move list: slots 10 to 13 are its own combo moves, decided
// through the host; it returns whether it handled the slot.
package net.mcreator.jujutsukaisengt;

import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class SukunaGTProcedure {
    public static boolean execute(LevelAccessor world, Player player, int selected) {
        if (selected < 10 || selected > 13) {
            return false;
        }
        TechniqueDecideProcedure.execute(player, false, false, 200.0, 1.0, selected, "GT2 Combo " + (selected - 9));
        return true;
    }
}
