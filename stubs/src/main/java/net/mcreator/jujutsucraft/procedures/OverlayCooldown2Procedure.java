// Stand-in of the host mod's HUD procedure OverlayCooldown2Procedure: whether the selected move is cooling down (the X mark).
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class OverlayCooldown2Procedure {
    public static boolean execute(Entity entity) {
        if (entity == null) {
            return false;
        }
        return !seconds(entity, vars(entity).PhysicalAttack ? JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get() : JujutsucraftModMobEffects.COOLDOWN_TIME.get()).isEmpty();
    }

    private static JujutsucraftModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
    }

    private static String seconds(Entity entity, net.minecraft.world.effect.MobEffect effect) {
        MobEffectInstance instance = entity instanceof LivingEntity living ? living.m_21124_(effect) : null;
        return instance == null ? "" : Integer.toString(instance.m_19557_() / 20);
    }
}
