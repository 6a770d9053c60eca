/*
 * After DieRikaProcedure.execute finishes on a server level for a Rika2Entity, this finds the
 * owning player and copies that player's active cooldown into TechniqueCooldownService. With
 * require = 1, loading fails if the method is not found. The owner is the player whose UUID string
 * equals OWNER_UUID and whose friend_num equals the entity's friend_num. The cooldown is recorded
 * under technique 5, select 10, with the effect's remaining duration.
 */
package com.lanlaza.cursedkeys.mixin;

import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;

import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.DieRikaProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DieRikaProcedure.class, remap = false)
public class JjcDieRikaCooldownMixin {
    private static final int OKKOTSU_TECHNIQUE_ID = 5;
    private static final int RIKA_SUMMON_SELECT = 10;

    @Inject(
        method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V",
        at = @At("TAIL"),
        require = 1
    )
    private static void jjck$recordRikaSummonCooldown(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Client-side levels and every other entity type are ignored.
        if (!(world instanceof ServerLevel level) || !(entity instanceof Rika2Entity)) {
            return;
        }

        String ownerUuid = entity.getPersistentData().m_128461_("OWNER_UUID");
        double friendNumber = entity.getPersistentData().m_128459_("friend_num");
        // A blank owner UUID or a friend_num of 0 is treated as having no owner to credit.
        if (ownerUuid.isBlank() || friendNumber == 0.0D) {
            return;
        }

        // Only players in this level are searched, so an owner in another dimension is not found.
        for (ServerPlayer player : level.m_6907_()) {
            if (!ownerUuid.equals(player.m_20149_())
                    || friendNumber != player.getPersistentData().m_128459_("friend_num")) {
                continue;
            }

            MobEffectInstance cooldown = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
            // Records only an active cooldown. For example, 600 remaining ticks are recorded as
            // 600.
            if (cooldown != null && cooldown.m_19557_() > 0) {
                TechniqueCooldownService.recordNativeMoveCooldown(
                    player,
                    OKKOTSU_TECHNIQUE_ID,
                    RIKA_SUMMON_SELECT,
                    cooldown.m_19557_()
                );
            }
            // Stops at the first matching player, whether or not a cooldown was recorded.
            return;
        }
    }
}
