// Stand-in of the host mod's domain end: the user becomes UNSTABLE and its techniques cool down.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class DomainExpansionEffectExpiresProcedure {
    public static void execute(LivingEntity entity) {
        if (entity.m_9236_().m_5776_()) {
            return;
        }
        entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.UNSTABLE.get(), 200, 0, false, false));
        entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 600, 0, false, false));
    }
}
