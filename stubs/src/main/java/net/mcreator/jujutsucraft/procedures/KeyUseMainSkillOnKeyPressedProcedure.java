// Stand-in of the host mod's main-skill key procedure: starts the main skill. Without a technique
// (-1) the main skill is move 7 when the physical gift effect's amplifier is above 0, else move 1:
// it is selected, started, and the previous selection is put back. Otherwise the selected move
// starts as the main skill.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class KeyUseMainSkillOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        int technique = (int) Math.round(vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique);
        vars.use_mainSkill = true;
        if (technique != -1) {
            KeyStartTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
            vars.use_mainSkill = false;
            return;
        }
        double previous = vars.PlayerSelectCurseTechnique;
        MobEffectInstance gift = living.m_21124_(JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get());
        select(world, x, y, z, entity, vars, gift != null && gift.m_19564_() > 0 ? 7 : 1);
        KeyStartTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
        vars.use_mainSkill = false;
        select(world, x, y, z, entity, vars, previous);
    }

    private static void select(LevelAccessor world, double x, double y, double z, Entity entity,
            JujutsucraftModVariables.PlayerVariables vars, double select) {
        vars.PlayerSelectCurseTechnique = select;
        vars.noChangeTechnique = true;
        KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
    }
}
