/*
 * Drives a started game session through keys, ticks and commands to check per-move cooldowns
 * stored in the player's persistent data under ROOT. The helper root reads that compound back. The
 * helper remaining turns a stored end value into ticks left, and the tests show it drops by one
 * per tick. The tests cover moves started with a key, physical moves recorded once per run, domain
 * blocking, the recording and expiry rules of TechniqueCooldownService, and pruning on tick, each
 * in its own session.
 */
package com.lanlaza.cursedkeys.cooldown;

import static com.lanlaza.cursedkeys.GameSession.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class CooldownJobsTest {
    /**
     * Compound in the player's persistent data holding MoveCooldowns, DisplayMoveCooldowns,
     * ActiveMove and ActiveNativePhysicalMove; once it has nothing left it is expected to be
     * removed.
     */
    static final String ROOT = "jjck:separate_move_cooldowns";
    static final String DONT_USE = "You can't use that now";

    static CompoundTag root(GameSession session) {
        return session.player().getPersistentData().m_128469_(ROOT);
    }

    /**
     * Ticks left for moveKey: the end value stored in MoveCooldowns minus the level's m_46467_
     * value, so one tick lowers it by exactly one.
     */
    static long remaining(GameSession session, String moveKey) {
        return root(session).m_128469_("MoveCooldowns").m_128454_(moveKey) - session.game().level().m_46467_();
    }

    @Test
    void startedMoveRecordsItsOwnCooldownWhileOtherMovesStayUsable() {
        try (GameSession session = GameSession.start()) {
            // Technique 2, select 3 is Blue; native moves are keyed native:<technique>:<select>,
            // so Blue's key is native:2:3.
            session.run(select(2, 3));
            // The editor binds R to Red (row 4's keycap).
            session.run("key 261", "tick", "mouse 0 669 329", "key 82", "key 256");
            // Z (90) is held three ticks so the move starts; the ten ticks after release let its
            // cooldown be recorded before it is read.
            session.run("key 90 press", "tick 3", "key 90 release", "tick 10");
            long blue = remaining(session, "native:2:3");
            // Blue's cost shows as 100 in the editor, and 10 ticks after recording at most half of
            // that, 50, may be left.
            assertTrue(blue > 0 && blue <= 50, "Blue cools down for half its cost: " + blue);
            assertTrue(session.run("key 90", "tick").contains(DONT_USE));
            // The refused press plus its tick lowers the remaining by exactly one, so a refusal
            // never extends the cooldown.
            assertEquals(blue - 1, remaining(session, "native:2:3"));
            // R (82), bound to Red by the editor steps above, still starts while Blue cools down.
            assertFalse(session.run("key 82 press", "tick 3", "key 82 release", "tick 10").contains(DONT_USE));
            assertTrue(remaining(session, "native:2:4") > 50, "Red has its own cooldown");
            // The editor and the HUD show the remaining time in seconds.
            String screen = session.run("key 261", "tick", "screen");
            assertTrue(screen.contains("Cost 100  CD 2\n"), screen);
            // Waits until 10 ticks are left, which the HUD shows as 0.5 seconds.
            session.run("key 256", "tick " + (remaining(session, "native:2:3") - 10));
            assertTrue(session.run("hud").contains("selected cooldown: 0.5"));
        }
    }

    @Test
    void physicalMoveRecordsItsCooldownOnceStartedAndRunAndJumpAttacksArePushed() {
        try (GameSession session = GameSession.start()) {
            // Technique -1 with select 7 is recorded under native:run_attack, not under a
            // native:<technique>:<select> key.
            session.run(select(-1, 7));
            session.run("key 90 press");
            assertTrue(session.run("data get @s Motion").contains("1.25)"), "the run attack pushes along the look");
            // Recorded on the press itself, with the full 200 ticks and no tick passed yet.
            assertEquals(200, remaining(session, "native:run_attack"));
            session.run("key 90 release", "tick 12");
            session.run(select(7, 6));
            session.run("key 90 press", "tick 4");
            assertTrue(root(session).m_128425_("ActiveNativePhysicalMove", 8));
            assertFalse(root(session).m_128469_("MoveCooldowns").m_128441_("native:7:6"), "not before the move is seen to start");
            session.run("tick");
            // The fifth tick of holding is when the start is seen, so 40 ticks are recorded only
            // now.
            assertEquals(40, remaining(session, "native:7:6"));
            session.run("tick 5");
            assertTrue(session.run("data get @s Motion").contains(", 1.0, "), "the jump attack is lifted to y_power");
            session.run("key 90 release", "tick 10");
            // Recorded once per run: the host's combat cooldown at the move's end changes nothing.
            assertEquals(25, remaining(session, "native:7:6"));
            assertFalse(root(session).m_128441_("ActiveNativePhysicalMove"));
        }
    }

    @Test
    void domainBlockingHoldsUntilTheHostCooldownEnds() {
        try (GameSession session = GameSession.start()) {
            // Select 20 is the domain move; 15 ticks in, the blocking flag is not yet set, but
            // after 190 more it is.
            session.run(select(2, 20));
            session.run("key 90", "tick 15");
            CompoundTag data = session.player().getPersistentData();
            assertFalse(data.m_128471_("jjck:domain_blocking"));
            session.run("tick 190");
            assertTrue(data.m_128471_("jjck:domain_blocking"));
            session.run(select(2, 3));
            // While the flag is set, even Blue is refused.
            assertTrue(session.run("key 90", "tick").contains(DONT_USE));
            session.run("tick 600");
            assertFalse(data.m_128471_("jjck:domain_blocking"));
            assertFalse(session.run("key 90", "tick").contains(DONT_USE));
            // Once Blue starts it becomes ActiveMove, so the start really went through.
            assertEquals("native:2:3", root(session).m_128461_("ActiveMove"));
        }
    }

    @Test
    void recordedCooldownsAreNeverShortenedAndExpireAtTheirEndTick() {
        try (GameSession session = GameSession.start()) {
            session.run(select(2, 3));
            var player = session.player();
            TechniqueCooldownService.recordNativeMoveCooldown(player, 2, 3, 40);
            // A shorter second record does not replace the longer one, so 40 remains.
            TechniqueCooldownService.recordNativeMoveCooldown(player, 2, 3, 10);
            // The remaining-ticks lookup takes the technique and a native:<select> key, while
            // isMoveOnCooldown takes the full native:2:3 key.
            assertEquals(40, TechniqueCooldownService.getRemainingMoveCooldownTicks(player, 2, "native:3"));
            assertTrue(TechniqueCooldownService.isMoveOnCooldown(player, "native:2:3"));
            // Technique 1 looks up a different key, so nothing is left.
            assertEquals(0, TechniqueCooldownService.getRemainingMoveCooldownTicks(player, 1, "native:3"));
            // After 39 ticks, 1 remains; the 40th tick reaches the end and the entry expires.
            session.game().tick(39);
            assertEquals(1, TechniqueCooldownService.getRemainingMoveCooldownTicks(player, 2, "native:3"));
            session.game().tick();
            assertFalse(TechniqueCooldownService.isMoveOnCooldown(player, "native:2:3"));
            assertFalse(player.getPersistentData().m_128441_(ROOT), "the emptied root is dropped");
            session.run("gamemode creative");
            TechniqueCooldownService.recordNativeMoveCooldown(player, 2, 3, 40);
            assertFalse(TechniqueCooldownService.isMoveOnCooldown(player, "native:2:3"), "creative records nothing");
        }
    }

    @Test
    void expiredAndMalformedEntriesArePrunedOnTickAndTheEditorRefreshes() {
        try (GameSession session = GameSession.start()) {
            session.run(select(2, 3));
            // Seeds one MoveCooldowns entry that ends soon, one whose value is a string and one
            // ending at 900, plus a display entry; key 261 opens the editor.
            session.run("data merge @s {\"" + ROOT + "\":{\"MoveCooldowns\":{\"native:2:3\":5L,\"native:2:15\":\"x\",\"native:2:4\":900L},"
                    + "\"DisplayMoveCooldowns\":{\"native:2:6\":5L}}}", "key 261", "tick");
            assertTrue(session.run("screen").contains("Cost 100  CD 0.2"));
            session.run("tick 4");
            CompoundTag root = root(session);
            // After 4 more ticks only the 900 entry survives; the expired and string entries are
            // removed, and so is the display compound.
            assertEquals(java.util.Set.of("native:2:4"), root.m_128469_("MoveCooldowns").m_128431_());
            assertFalse(root.m_128441_("DisplayMoveCooldowns"));
            String screen = session.run("screen");
            // Blue's row now has a blank CD, while the cost-150 row (Red) shows its 900 entry as
            // seconds.
            assertTrue(screen.contains("Cost 100  CD \n") && screen.contains("Cost 150  CD 45"), screen);
        }
    }
}
