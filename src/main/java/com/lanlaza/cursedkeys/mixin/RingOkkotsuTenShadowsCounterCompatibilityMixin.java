/*
 * At the start of the ring's right-click procedure, a Player with "skill" at 0 whose first or
 * second technique value rounds to 6 has cnt1 and cnt2 zeroed and the JjckRingTenShadowsCompat
 * flag removed, and a ServerPlayer is also flagged as an activation candidate. When the procedure
 * returns, that flag is consumed: if the procedure left "skill" at 9622, a game time five ticks
 * ahead is stored under the apply-at key. The two injections share state only through the player's
 * persistent data, so the HEAD step must set the candidate flag before the RETURN step can see it.
 */
package com.lanlaza.cursedkeys.mixin;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsucrafts.procedures.RingOkkotsuRightclickedProcedure", remap = false)
public class RingOkkotsuTenShadowsCounterCompatibilityMixin {
    private static final String ACTIVATION_CANDIDATE = "JjckRingServerActivationCandidate";
    private static final String SERVER_APPLY_AT = "JjckRingServerEffectApplyAt";

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), require = 0)
    private static void jjck$resetRingCountersAfterTenShadowsSummon(LevelAccessor world, Entity entity,
            CallbackInfo ci) {
        // Acts only when no skill value is set, so a ring use during another running skill leaves
        // the counters untouched.
        if (!(entity instanceof Player player) || player.getPersistentData().m_128459_("skill") != 0.0
                || !isTenShadowsPlayer(player)) {
            return;
        }

        player.getPersistentData().m_128347_("cnt1", 0.0);
        player.getPersistentData().m_128347_("cnt2", 0.0);
        player.getPersistentData().m_128473_("JjckRingTenShadowsCompat");

        // Only server players get the flag, because the RETURN handler accepts nothing else and
        // would never clear it.
        if (player instanceof ServerPlayer) {
            player.getPersistentData().m_128379_(ACTIVATION_CANDIDATE, true);
        }
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), require = 0)
    private static void jjck$scheduleAcceptedRingEffect(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof ServerPlayer player) || !player.getPersistentData().m_128471_(ACTIVATION_CANDIDATE)) {
            return;
        }

        // Cleared before the skill check, so a use that does not reach 9622 leaves no stale flag
        // for a later call.
        player.getPersistentData().m_128473_(ACTIVATION_CANDIDATE);

        if (player.getPersistentData().m_128459_("skill") == 9622.0) {
            // With the level's game time at 1000, the stored apply time is 1005.
            player.getPersistentData().m_128356_(SERVER_APPLY_AT, player.m_284548_().m_46467_() + 5L);
        }
    }

    /**
     * Returns false when the capability is absent; rounding means 5.6 or 6.4 both count as 6.
     */
    private static boolean isTenShadowsPlayer(Player player) {
        JujutsucraftModVariables.PlayerVariables variables =
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);

        return variables != null
                && (Math.round(variables.PlayerCurseTechnique) == 6L
                || Math.round(variables.PlayerCurseTechnique2) == 6L);
    }
}
