/*
 * Writes info-level log lines describing a player's position, velocity, skill counters, effects
 * and capability flags during physical moves, but only for players carrying the debug tag. The
 * start and managed-tick loggers share a per-player counter kept in persistent data:
 * logSharedStart resets it, and logManagedTick logs until it reaches 30. So a start should be
 * logged before the ticks that follow it. The native-combat and start-procedure loggers pass
 * through a per-game-tick throttle, also held in persistent data, which drops repeats of the last
 * signature and caps entries per tick. Every line ends with the same snapshot string.
 */
package com.lanlaza.cursedkeys.debug;

import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public final class PhysicalMoveDebugService {
    /**
     * Scoreboard tag that a player must carry for any method here to log; isEnabled checks it.
     */
    public static final String DEBUG_TAG = "aurolith_debug_physical_moves";

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keys in the player's persistent data that hold the throttle state, so no counts live in this
     * class between calls.
     */
    private static final String DEBUG_TICK_COUNT_KEY = "jjck:physical_move_debug_tick_count";
    private static final String DEBUG_PROC_TICK_KEY = "jjck:physical_move_debug_proc_tick";
    private static final String DEBUG_PROC_COUNT_KEY = "jjck:physical_move_debug_proc_count";
    private static final String DEBUG_PROC_SIGNATURE_KEY = "jjck:physical_move_debug_proc_signature";
    private static final int MAX_MANAGED_TICK_LOGS = 30;
    private static final int MAX_PROC_LOGS_PER_TICK = 8;

    public static void logSharedStart(Player player, String moveId, boolean physical, String source) {
        // Moves flagged as non-physical are ignored even for tagged players.
        if (!isEnabled(player) || !physical) {
            return;
        }

        // Only a server player has the counter reset; for any other player the start is logged and
        // the counter is left as it was.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.getPersistentData().m_128405_(DEBUG_TICK_COUNT_KEY, 0);
        }

        LOGGER.info("PHYS_MOVE_DEBUG start source={} move={} {}", source, moveId, snapshot(player));
    }

    public static void logManagedTick(ServerPlayer player, String moveId, boolean physical) {
        if (!isEnabled(player) || !physical) {
            return;
        }

        // Counts the managed ticks logged since the last shared start. With the cap of 30, indices
        // 0 through 29 are logged and later ticks are dropped until the next start resets the
        // counter.
        int tickCount = player.getPersistentData().m_128451_(DEBUG_TICK_COUNT_KEY);
        if (tickCount >= MAX_MANAGED_TICK_LOGS) {
            return;
        }

        LOGGER.info("PHYS_MOVE_DEBUG managed_tick={} move={} {}", tickCount, moveId, snapshot(player));
        // Incremented only after logging, so the first tick after a start logs index 0.
        player.getPersistentData().m_128405_(DEBUG_TICK_COUNT_KEY, tickCount + 1);
    }

    public static void logNativeCombatTick(Entity entity, String phase) {
        if (!(entity instanceof Player player) || !isEnabled(player)) {
            return;
        }

        // Unlike logStartProcedure, this path accepts only the tracked skill values and ignores
        // the PhysicalAttack flag.
        double skill = player.getPersistentData().m_128459_("skill");
        if (!isTrackedSkill(skill)) {
            return;
        }

        // The signature embeds the whole snapshot, so an entry counts as a repeat only if the
        // phase and every snapshot field match the last entry logged in the same game tick.
        String signature = "native_combat|" + phase + "|" + snapshot(player);
        if (!shouldLogProcedureEntry(player, signature)) {
            return;
        }

        LOGGER.info("PHYS_MOVE_DEBUG native_combat phase={} {}", phase, snapshot(player));
    }

    public static void logStartProcedure(Entity entity, String phase) {
        // Logs when either the PhysicalAttack capability flag is set or the skill is a tracked
        // one.
        if (!(entity instanceof Player player) || !isEnabled(player) || !isPhysicalContext(player)) {
            return;
        }

        String signature = "start_proc|" + phase + "|" + snapshot(player);
        if (!shouldLogProcedureEntry(player, signature)) {
            return;
        }

        LOGGER.info("PHYS_MOVE_DEBUG start_proc phase={} {}", phase, snapshot(player));
    }

    public static void logClear(ServerPlayer player, String reason) {
        // Clear events have no physical check and no throttle, so every call by a tagged player
        // logs.
        if (!isEnabled(player)) {
            return;
        }

        LOGGER.info("PHYS_MOVE_DEBUG clear reason={} {}", reason, snapshot(player));
    }

    private static boolean isEnabled(Player player) {
        return player != null && player.m_19880_().contains(DEBUG_TAG);
    }

    private static boolean isTrackedSkill(double skill) {
        // Compared with a tolerance because skill is stored as a double. For example, 4204.00005
        // matches, while 4204.1 does not.
        return Math.abs(skill - 4203.0D) < 0.0001D
                || Math.abs(skill - 4204.0D) < 0.0001D
                || Math.abs(skill - 4205.0D) < 0.0001D
                || Math.abs(skill - 4206.0D) < 0.0001D;
    }

    private static boolean isPhysicalContext(Player player) {
        if (player == null) {
            return false;
        }

        JujutsucraftModVariables.PlayerVariables playerVars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        // When the capability is missing or the flag is off, the check falls back to the tracked
        // skill values.
        if (playerVars != null && playerVars.PhysicalAttack) {
            return true;
        }

        return isTrackedSkill(player.getPersistentData().m_128459_("skill"));
    }

    /**
     * Allows at most eight distinct entries per game tick and refuses an entry equal to the one
     * just logged. For example, at time 1000 the first call resets the state and logs A (count 1).
     * A second A is refused, then B logs (count 2). A then logs again, because only the latest
     * signature is remembered. The ninth accepted call in that tick is refused.
     */
    private static boolean shouldLogProcedureEntry(Player player, String signature) {
        if (player == null || signature == null || signature.isBlank()) {
            return false;
        }

        long gameTime = player.m_9236_().m_46467_();
        // When the stored tick differs from the current game time, the count and the last
        // signature are reset for the new tick.
        if (player.getPersistentData().m_128454_(DEBUG_PROC_TICK_KEY) != gameTime) {
            player.getPersistentData().m_128356_(DEBUG_PROC_TICK_KEY, gameTime);
            player.getPersistentData().m_128405_(DEBUG_PROC_COUNT_KEY, 0);
            player.getPersistentData().m_128473_(DEBUG_PROC_SIGNATURE_KEY);
        }

        // Only the most recent signature is kept, so the same signature can appear again once
        // another one has been logged in between.
        if (signature.equals(player.getPersistentData().m_128461_(DEBUG_PROC_SIGNATURE_KEY))) {
            return false;
        }

        int count = player.getPersistentData().m_128451_(DEBUG_PROC_COUNT_KEY);
        if (count >= MAX_PROC_LOGS_PER_TICK) {
            return false;
        }

        // The count and the signature are updated only when the entry is accepted.
        player.getPersistentData().m_128405_(DEBUG_PROC_COUNT_KEY, count + 1);
        player.getPersistentData().m_128359_(DEBUG_PROC_SIGNATURE_KEY, signature);
        return true;
    }

    /**
     * Builds one line of key=value pairs. If the capability is absent, select prints 0.00, the
     * three flags print 0 and name prints empty.
     */
    private static String snapshot(Player player) {
        MobEffectInstance cursedTechnique = player.m_21124_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
        MobEffectInstance combatCooldown = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
        JujutsucraftModVariables.PlayerVariables playerVars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);

        return "side=" + (player.m_9236_().m_5776_() ? "client" : "server")
                + " local=" + player.m_7578_()
                + " time=" + player.m_9236_().m_46467_()
                + " pos=" + formatDecimal(player.m_20185_()) + ","
                + formatDecimal(player.m_20186_()) + ","
                + formatDecimal(player.m_20189_())
                + " vel=" + formatDecimal(player.m_20184_().f_82479_) + ","
                + formatDecimal(player.m_20184_().f_82480_) + ","
                + formatDecimal(player.m_20184_().f_82481_)
                + " skill=" + formatDecimal(player.getPersistentData().m_128459_("skill"))
                + " press=" + player.getPersistentData().m_128471_("PRESS_Z")
                + " cnt1=" + formatDecimal(player.getPersistentData().m_128459_("cnt1"))
                + " cnt2=" + formatDecimal(player.getPersistentData().m_128459_("cnt2"))
                + " cnt3=" + formatDecimal(player.getPersistentData().m_128459_("cnt3"))
                + " cnt4=" + formatDecimal(player.getPersistentData().m_128459_("cnt4"))
                + " cnt5=" + formatDecimal(player.getPersistentData().m_128459_("cnt5"))
                + " cnt6=" + formatDecimal(player.getPersistentData().m_128459_("cnt6"))
                + " cnt7=" + formatDecimal(player.getPersistentData().m_128459_("cnt7"))
                + " cnt8=" + formatDecimal(player.getPersistentData().m_128459_("cnt8"))
                + " cnt9=" + formatDecimal(player.getPersistentData().m_128459_("cnt9"))
                + " cnt10=" + formatDecimal(player.getPersistentData().m_128459_("cnt10"))
                + " cdTicks=" + formatDecimal(player.getPersistentData().m_128459_("COOLDOWN_TICKS"))
                + " ct=" + duration(cursedTechnique)
                + " combatCd=" + duration(combatCooldown)
                + " creative=" + player.m_7500_()
                + " select=" + formatDecimal(playerVars == null ? 0.0D : playerVars.PlayerSelectCurseTechnique)
                + " physical=" + (playerVars != null && playerVars.PhysicalAttack ? 1 : 0)
                + " passive=" + (playerVars != null && playerVars.PassiveTechnique ? 1 : 0)
                + " noChange=" + (playerVars != null && playerVars.noChangeTechnique ? 1 : 0)
                + " name=" + (playerVars == null ? "" : playerVars.PlayerSelectCurseTechniqueName);
    }

    private static String duration(MobEffectInstance effectInstance) {
        // An absent effect is reported as "0" instead of a remaining duration.
        return effectInstance == null ? "0" : Integer.toString(effectInstance.m_19557_());
    }

    private static String formatDecimal(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the default locale is. For
        // example, 12.3456 prints as "12.35".
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
