// Stand-in of the host mod's start check for the selected move: no technique already running, the
// move's cooldown (COOLDOWN_TIME for techniques, COOLDOWN_TIME_COMBAT for physical
// moves) over, and enough curse power unless in creative.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class LogicStartProcedure {
    public static boolean execute(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return false;
        }
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        if (living.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
            return false;
        }
        if (living.m_21023_(vars.PhysicalAttack ? JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get() : JujutsucraftModMobEffects.COOLDOWN_TIME.get())) {
            return false;
        }
        boolean creative = entity instanceof Player player && player.m_7500_();
        return creative || vars.PassiveTechnique || vars.PlayerCursePower >= vars.PlayerSelectCurseTechniqueCost;
    }
}
