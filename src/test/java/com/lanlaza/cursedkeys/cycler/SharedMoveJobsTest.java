/*
 * Checks shared:kashimo_run_attack, which under technique 7 takes the place of select 7 and runs
 * its own physical runtime. The tests cover its start marker in ACTIVE, its cost and Star Rage
 * surcharge, and its cooldown stored as custom:<id>. They also cover removing the cursed technique
 * effect when the move ends, sending Ten Shadows values to the client, a debug log line and
 * keeping cycler settings through respawn. selectRunAttack sets technique and power. Server state
 * is read from session.player() and client copies from session.localPlayer().
 */
package com.lanlaza.cursedkeys.cycler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class SharedMoveJobsTest {
    static final String RUN_ATTACK = "shared:kashimo_run_attack";
    /**
     * Persistent-data key naming the running shared move, set on the server and copied to the
     * client.
     */
    static final String ACTIVE = "jjck:shared_move_active";
    static final String DONT_USE = "You can't use that now";

    // Key states outlast a session (the key mappings are static), so every test lets go of its keys.

    /** Kashimo (technique 7) with select 7 and the given curse power; the next tick sends the client its snapshot. */
    static void selectRunAttack(GameSession session, int power) {
        session.run(GameSession.select(7, 7));
        session.run("vars PlayerCursePower " + power, "tick");
    }

    static double power(ServerPlayer player) {
        return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null).PlayerCursePower;
    }

    /**
     * End tick of the run attack's cooldown, keyed custom: plus the move id, inside MoveCooldowns.
     */
    static long cooldownEnd(GameSession session) {
        return session.player().getPersistentData().m_128469_("jjck:separate_move_cooldowns")
                .m_128469_("MoveCooldowns").m_128454_("custom:" + RUN_ATTACK);
    }

    @Test
    void kashimoRunAttackReplacesNative7AndRunsItsPhysicalRuntime() {
        try (GameSession session = GameSession.start()) {
            selectRunAttack(session, 150);
            CompoundTag data = session.player().getPersistentData();
            // Tick of the press, used to predict the end tick below.
            long pressed = session.game().level().m_46467_();
            assertFalse(session.run("key 90 press").contains(DONT_USE));
            // The skill value -93 shows the shared runtime started instead of the host's native
            // move.
            assertEquals(-93.0D, data.m_128459_("skill"), "the shared runtime, not native 707");
            // 150 minus the cost of 100 leaves 50.
            assertEquals(50.0D, power(session.player()));
            assertEquals(RUN_ATTACK, session.localPlayer().getPersistentData().m_128461_(ACTIVE), "runtime packet");
            session.run("tick 2", "key 90 release", "tick 10");
            // Recorded on the first tick after the press, not on the press itself: pressed + 1 +
            // 200.
            assertEquals(pressed + 1 + 200, cooldownEnd(session), "recorded on the first tick");
            assertFalse(data.m_128441_(ACTIVE));
            assertFalse(session.localPlayer().getPersistentData().m_128441_(ACTIVE), "cleared on the client too");
        }
    }

    @Test
    void sharedMoveCostIsCheckedAndTakenWithStarRageSurchargeAndCreativeFree() {
        try (GameSession session = GameSession.start()) {
            selectRunAttack(session, 110);
            session.run("effect give @s jujutsucraft:star_rage 2000");
            // Cost 100 + 10 + 9 under Star Rage: 110 is short, and nothing changes.
            assertTrue(session.run("key 90 press").contains(DONT_USE));
            CompoundTag data = session.player().getPersistentData();
            assertEquals(110.0D, power(session.player()));
            assertFalse(data.m_128441_(ACTIVE));
            // A refused start leaves power, marker, skill and cooldown as they were.
            assertEquals(0.0D, data.m_128459_("skill"));
            assertFalse(TechniqueCooldownService.isCustomMoveOnCooldown(session.player(), RUN_ATTACK));
            session.run("key 90 release", "vars PlayerCursePower 150", "key 90 press");
            // 150 minus the full 119 leaves 31.
            assertEquals(31.0D, power(session.player()));
            assertEquals(RUN_ATTACK, data.m_128461_(ACTIVE));
            // 201 ticks let the 200-tick cooldown lapse; in creative the move then starts with
            // zero power.
            session.run("key 90 release", "tick 201", "gamemode creative", "vars PlayerCursePower 0", "key 90 press", "tick", "key 90 release");
            assertEquals(RUN_ATTACK, data.m_128461_(ACTIVE));
            assertEquals(0.0D, power(session.player()));
            assertFalse(TechniqueCooldownService.isCustomMoveOnCooldown(session.player(), RUN_ATTACK), "creative records none");
        }
    }

    @Test
    void physicalCooldownIsRecordedOncePerActivation() {
        try (GameSession session = GameSession.start()) {
            selectRunAttack(session, 1000);
            session.run("key 90 press", "tick");
            long first = cooldownEnd(session);
            assertEquals(session.game().level().m_46467_() + 200, first);
            session.run("tick 6", "key 90 release", "tick 5");
            // The later ticks and release do not move the end tick.
            assertEquals(first, cooldownEnd(session), "the host's combat cooldown does not record it again");
            assertTrue(session.run("key 90").contains(DONT_USE));
            session.run("tick 200", "key 90 press", "tick", "key 90 release");
            // After the cooldown lapses, a new activation records a fresh 200 ticks.
            assertEquals(session.game().level().m_46467_() + 200, cooldownEnd(session));
        }
    }

    @Test
    void theEffectPutBackAtStartupIsRemovedWhenTheMoveEnds() {
        try (GameSession session = GameSession.start()) {
            selectRunAttack(session, 150);
            // Put back by the handler, the effect has counted down a few ticks when the move ends.
            session.run("key 90 press", "effect clear @s jujutsucraft:cursed_technique", "tick 3", "data merge @s {skill:0.0d}", "tick");
            assertFalse(session.player().m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()));
            session.run("key 90 release");
        }
    }

    @Test
    void restoredTenShadowsStatesReachTheClient() {
        try (GameSession session = GameSession.start()) {
            // Two destroyed-state values written under the Jjck names are expected on the client
            // as TenShadowsTechnique3 and 4 after one tick.
            session.run("data merge @s {\"JjckChimeraShadowGardenEligibleMask\":24,\"JjckChimeraShadowGardenDestroyedState3\":1.0d,"
                    + "\"JjckChimeraShadowGardenDestroyedState4\":2.0d}", "tick");
            CompoundTag client = session.localPlayer().getPersistentData();
            assertEquals(1.0D, client.m_128459_("TenShadowsTechnique3"));
            assertEquals(2.0D, client.m_128459_("TenShadowsTechnique4"));
        }
    }

    @Test
    void taggedPlayersGetPhysicalMoveDebugLines() {
        // System.err is swapped to capture the log, so it is restored in finally even when an
        // assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try (GameSession session = GameSession.start()) {
            selectRunAttack(session, 150);
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            session.run("key 90 press", "tick");
            // Without the tag no debug line is printed.
            assertFalse(log.toString(StandardCharsets.UTF_8).contains("PHYS_MOVE_DEBUG"));
            session.run("tag @s add aurolith_debug_physical_moves", "tick", "key 90 release");
            // The tagged tick logs managed_tick=0 with the move id.
            assertTrue(log.toString(StandardCharsets.UTF_8).contains("PHYS_MOVE_DEBUG managed_tick=0 move=" + RUN_ATTACK));
        } finally {
            System.setErr(err);
        }
    }

    @Test
    void cyclerSettingsSurviveRespawn() {
        try (GameSession session = GameSession.start()) {
            // Binds R (82) to Red in the editor, as CooldownJobsTest does.
            session.run("vars PlayerCurseTechnique 2", "key 261", "tick", "mouse 0 669 329", "key 82", "key 256");
            ServerPlayer before = session.player();
            session.run("kill @s");
            // Respawn gives a new player object, so the hotkey must have been carried over.
            assertNotSame(before, session.player());
            assertEquals(82, session.player().getPersistentData().m_128469_("JjckCycler").m_128469_("technique_2")
                    .m_128469_("Hotkeys").m_128451_("native:4"));
            String screen = session.run("key 261", "tick", "screen");
            // Red's row shows cost 150, an empty CD and the key R.
            assertTrue(screen.contains("Red\n  Cost 150  CD \n  R\n"), screen);
        }
    }
}
