// Stand-in of the host mod's HUD procedure OCoolTimeSelectingProcedure: the selected move's cooldown, in whole seconds.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class OCoolTimeSelectingProcedure {
    public static String execute(Entity entity) {
        if (entity == null) {
            return "";
        }
        return seconds(entity, vars(entity).PhysicalAttack ? JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get() : JujutsucraftModMobEffects.COOLDOWN_TIME.get());
    }

    private static JujutsucraftModVariables.PlayerVariables vars(Entity entity) {
        return entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());
    }

    private static String seconds(Entity entity, net.minecraft.world.effect.MobEffect effect) {
        MobEffectInstance instance = entity instanceof LivingEntity living ? living.m_21124_(effect) : null;
        return instance == null ? "" : Integer.toString(instance.m_19557_() / 20);
    }
}
