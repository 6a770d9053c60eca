// Stand-in of the host mod's technique runtime, run each tick while CURSED_TECHNIQUE lasts (server
// side): for a physical move (as the selected move's PhysicalAttack says) counts cnt2 and sets the
// attack flag, counts cnt5 for jump attacks (launch power y_power at cnt5 10) and cnt8 for run
// attacks; runs the move's action, then counts cnt1; ends the move once the key is up after 10
// ticks or after 60 ticks: skill back to 0 and COOLDOWN_TICKS turned into the cooldown effect.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class CursedTechniqueOnEffectActiveTickProcedure {
    public static void execute(LivingEntity entity) {
        Level world = entity.m_9236_();
        if (world.m_5776_()) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        double skill = data.m_128459_("skill");
        double tick = data.m_128459_("cnt1") + 1;
        boolean physical = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables()).PhysicalAttack;
        if (physical) {
            data.m_128347_("cnt2", data.m_128459_("cnt2") + 1);
            if (Math.round(skill) % 100 == 6 || skill == 4203 || skill == -94) {
                data.m_128347_("cnt5", data.m_128459_("cnt5") + 1);
                if (data.m_128459_("cnt5") == 10) {
                    data.m_128347_("y_power", 1.0D);
                }
            }
            if (Math.round(skill) % 100 == 7 || skill == 4204 || skill == -93) {
                data.m_128347_("cnt8", data.m_128459_("cnt8") + 1);
            }
            if (tick == 5) {
                data.m_128379_("attack", true);
                int cooldown = (int) Math.round(data.m_128459_("COOLDOWN_TICKS"));
                if (cooldown > 0) {
                    entity.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), cooldown, 0, false, false));
                }
            }
        }
        // The action runs before cnt1 counts this tick, so a first-tick action sees cnt1 at 0.
        runAction(world, entity, skill, tick, data);
        data.m_128347_("cnt1", tick);
        if (data.m_128471_("PRESS_Z") && tick < 60 || tick < 10) {
            return;
        }
        entity.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
        data.m_128347_("skill", 0);
        data.m_128379_("PRESS_Z", false);
        int cooldown = (int) Math.round(data.m_128459_("COOLDOWN_TICKS"));
        if (cooldown > 0) {
            entity.m_7292_(new MobEffectInstance(physical ? JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()
                    : JujutsucraftModMobEffects.COOLDOWN_TIME.get(), cooldown, 0, false, false));
        }
        data.m_128347_("COOLDOWN_TICKS", 0);
    }

    private static void runAction(Level world, LivingEntity entity, double skill, double tick, CompoundTag data) {
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();
        if (skill == 1907) {
            SpeedIsPowerProcedure.execute(world, entity);
        } else if (skill == 719 && tick == 1) {
            TechniqueMythicalBeastAmberProcedure.execute(world, x, y, z, entity);
        } else if (skill == 605 && tick == 1) {
            SummonToadProcedure.execute(world, x, y, z, entity);
        } else if (skill == 620 && tick == 1) {
            ChimeraShadowGardenActiveProcedure.execute(world, x, y, z, entity);
        } else if (tick == 5 && skill != 0) {
            data.m_128347_("Damage", 6);
            data.m_128347_("Range", 3);
            RangeAttackProcedure.execute(world, x, y, z, entity);
        }
    }
}
