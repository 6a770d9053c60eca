// Stand-in of the host mod's procedure that makes a move the selected one: select number, name,
// cost (the base cost, cut in half under the Sukuna effect) and flags, then sent to the client.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class TechniqueDecideProcedure {
    public static void execute(Entity entity, boolean passive, boolean physical, double cost, double technique, double select, String name) {
        if (entity == null) {
            return;
        }
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            boolean sukuna = entity instanceof LivingEntity living && living.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get());
            vars.PlayerSelectCurseTechnique = select;
            vars.PlayerSelectCurseTechniqueName = name;
            vars.PlayerSelectCurseTechniqueCostOrgin = cost;
            vars.PlayerSelectCurseTechniqueCost = sukuna ? Math.round(cost * 0.5D) : cost;
            vars.PassiveTechnique = passive;
            vars.PhysicalAttack = physical;
            vars.OverlayCost = Component.m_237115_("jujutsu.overlay.cost").getString();
            vars.OverlayCursePower = Component.m_237115_("jujutsu.overlay.curse_power").getString();
            vars.syncPlayerVariables(entity);
        });
    }
}
