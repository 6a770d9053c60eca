/*
 * Intercepts both double writes into a target's persistent data inside JJSK's Kashimo hit
 * procedure. Each write is compared with the tag's current value. When the key is Thunder, the
 * attacker's skill value is 4201 and the original write would add exactly 1, Thunder becomes the
 * current value plus 1.5 instead. Every other write passes through unchanged.
 */
package com.lanlaza.cursedkeys.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Raises the Thunder gain from +1 to +1.5 for hits whose attacker is using the NPC knockback attack
 * skill. Every other tag write keeps JJSK's original value.
 */
@Pseudo
@Mixin(targets = "net.mcreator.jujutsucrafts.procedures.KashimoHitProcedure", remap = false)
public class JjskKashimoOldKnockbackStackMixin {
    private static final double NPC_KNOCKBACK_ATTACK_SKILL = 4201.0D;

    /**
     * Redirects the double tag writes in {@code KashimoHitProcedure.execute}.
     */
    @Redirect(
            method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V",
                    remap = false
            ),
            require = 2
    )
    private static void jjck$increaseOldKashimoKnockbackStack(
            CompoundTag targetData,
            String key,
            double value,
            Event event,
            Entity target,
            Entity attacker
    ) {
        double currentThunder = targetData.m_128459_("Thunder");
        // The increase is derived from what the original code was about to store: with Thunder at
        // 3 and a value of 4 the increase is 1, so the redirect writes 4.5.
        double originalIncrease = value - currentThunder;

        if ("Thunder".equals(key)
                && attacker != null
                && Math.abs(attacker.getPersistentData().m_128459_("skill")
                        - NPC_KNOCKBACK_ATTACK_SKILL) < 0.0001D
                && Math.abs(originalIncrease - 1.0D) < 0.0001D) {
            targetData.m_128347_("Thunder", currentThunder + 1.5D);
        } else {
            targetData.m_128347_(key, value);
        }
    }
}
