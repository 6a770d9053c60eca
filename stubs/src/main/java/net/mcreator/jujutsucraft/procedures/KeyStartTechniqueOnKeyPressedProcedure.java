// Stand-in of the host mod's start-technique key procedure: on the server, when LogicStart allows
// it, the selected move starts: its curse power is paid, skill is set to technique * 100 + select,
// PRESS_Z marks the key held, COOLDOWN_TICKS holds the cooldown to come (half the cost, at least
// 20; 40 for physical moves, which also get the combat cooldown at once), and CURSED_TECHNIQUE runs
// it. Select 20 opens a domain, 21 ends it. A press while a move runs does nothing; a refused start
// shows the "don't use" message.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public class KeyStartTechniqueOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living) || world.m_5776_()) {
            return;
        }
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        int technique = (int) Math.round(vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique);
        int select = (int) Math.round(vars.PlayerSelectCurseTechnique);
        if (select == 21) {
            living.m_21195_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
            return;
        }
        if (living.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
            return;
        }
        if (!LogicStartProcedure.execute(entity)) {
            if (entity instanceof Player player) {
                player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), true);
            }
            return;
        }
        if (vars.PassiveTechnique) {
            return;
        }
        boolean creative = entity instanceof Player player && player.m_7500_();
        if (!creative) {
            vars.PlayerCursePower = Math.max(0, vars.PlayerCursePower - vars.PlayerSelectCurseTechniqueCost);
        }
        vars.syncPlayerVariables(entity);
        ResetCounterProcedure.execute(entity);
        CompoundTag data = entity.getPersistentData();
        int cooldown = vars.PhysicalAttack ? 40 : Math.max(20, (int) Math.round(vars.PlayerSelectCurseTechniqueCostOrgin / 2.0D));
        data.m_128347_("skill", technique * 100.0D + select);
        data.m_128379_("PRESS_Z", true);
        data.m_128379_("PhysicalMove", vars.PhysicalAttack);
        data.m_128347_("COOLDOWN_TICKS", cooldown);
        if (vars.PhysicalAttack) {
            living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), cooldown, 0, false, false));
        }
        if (select == 20) {
            living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 200, 0, false, false));
        }
        living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), Integer.MAX_VALUE, 0, false, false));
    }
}
