/*
 * Redirects the CompoundTag double writes inside EffectAttackProcedure.execute; with require = 2,
 * loading fails unless at least two call sites are redirected. Writes to any key other than
 * "Thunder" pass through unchanged. For Thunder, the code derives the increase the original code
 * meant to apply as the new value minus the current one, then enlarges certain increases for two
 * attacks.
 */
package com.lanlaza.cursedkeys.mixin;

import net.mcreator.jujutsucraft.procedures.EffectAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = EffectAttackProcedure.class, remap = false)
public class EffectAttackKashimoStackMixin {
    /**
     * Player and NPC variants of each attack are treated alike through isSkill.
     */
    private static final double KASHIMO_PLAYER_KNOCKBACK_ATTACK_SKILL = 701;
    private static final double KASHIMO_PLAYER_BARRAGE_ATTACK_SKILL = 702;
    private static final double KASHIMO_NPC_KNOCKBACK_ATTACK_SKILL = 4201;
    private static final double KASHIMO_NPC_BARRAGE_ATTACK_SKILL = 4202;

    @Redirect(method = "execute",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V",
                    remap = false),
            require = 2)
    private static void jjck$adjustKashimoAttackStack(CompoundTag targetData, String key, double value,
            LevelAccessor world, Entity target, Entity attacker) {
        // Without an attacker, no skill can be read, so the original write goes through.
        if (!"Thunder".equals(key) || attacker == null) {
            targetData.m_128347_(key, value);
            return;
        }

        double skill = attacker.getPersistentData().m_128459_("skill");
        double currentThunder = targetData.m_128459_("Thunder");
        // Example: the current Thunder is 2.0 and the original write is 3.0, so the increase is
        // 1.0. A knockback attack then writes 3.5.
        double originalIncrease = value - currentThunder;

        if (isSkill(skill, KASHIMO_PLAYER_KNOCKBACK_ATTACK_SKILL, KASHIMO_NPC_KNOCKBACK_ATTACK_SKILL) && Math.abs(originalIncrease - 1.0) < 0.0001) {
            targetData.m_128347_("Thunder", currentThunder + 1.5);
        } else if (isSkill(skill, KASHIMO_PLAYER_BARRAGE_ATTACK_SKILL, KASHIMO_NPC_BARRAGE_ATTACK_SKILL)
            && attacker.getPersistentData().m_128459_("cnt5") > 0
            && attacker.getPersistentData().m_128459_("cnt5") < 100
            && Math.abs(originalIncrease - 0.1) < 0.0001) {
            targetData.m_128347_("Thunder", currentThunder + 0.3);
        } else {
            // Any other skill or increase keeps the value the procedure computed.
            targetData.m_128347_(key, value);
        }
    }

    private static boolean isSkill(double actual, double playerSkill, double npcSkill) {
        return Math.abs(actual - playerSkill) < 0.0001 || Math.abs(actual - npcSkill) < 0.0001;
    }
}
