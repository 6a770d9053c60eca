package com.lanlaza.cursedkeys.compat;

import static com.lanlaza.cursedkeys.compat.AddonSessions.count;
import static com.lanlaza.cursedkeys.GameSession.select;
import static com.lanlaza.cursedkeys.GameSession.summoned;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import org.junit.jupiter.api.Test;

class JjskCompatibilityTest {
    private static final String PROCEDURES = "procedure net.mcreator.jujutsucrafts.procedures.";
    /** Extension Purple run at the entity's place (30 64 30), away from the player. */
    private static final String PURPLE = PROCEDURES + "SummonPurpleProcedure ";

    /** An entity of the player's, far from him, with the given extra SNBT entries. */
    private static String summonOwned(GameSession session, String extra) {
        return summoned(session.run("summon jujutsucraft:divine_dog_white 30 64 30 {OWNER_UUID:\""
                + session.player().m_20149_() + "\"" + extra + "}"));
    }

    /** Kashimo knockback and Thunder; Extension Purple blocked while the host's Purple cools down. */
    @Test
    void jjskCompatibilityFromTheStart() {
        try (GameSession session = GameSession.start("jujutsucrafts")) {
            String kashimo = summoned(session.run("summon jujutsucraft:divine_dog_white -30 64 -30 {skill:4201.0d}"));
            assertTrue(session.run(PROCEDURES + "KashimoHitProcedure " + kashimo, "data get @s Thunder").contains("Thunder = 1.5d"));

            // The fifth call strikes: Range 4 and Damage 10 become 5.2 and 13, reaching a target 5 blocks away.
            String target = summoned(session.run("summon jujutsucraft:divine_dog_white 5.5 64 0.5"));
            String out = session.run(PROCEDURES + "KashimoThunderProcedure", "data get @s");
            assertTrue(out.contains("[sound] jujutsucraft:frame_set") && out.contains("[minecraft:slowness x 10, Duration: 2]"), out);
            out = session.run(PROCEDURES + "KashimoThunderProcedure", PROCEDURES + "KashimoThunderProcedure",
                    PROCEDURES + "KashimoThunderProcedure", PROCEDURES + "KashimoThunderProcedure", "data get " + target, "data get @s particles");
            assertTrue(out.contains("health 7.0/20.0"), out);
            assertTrue(out.contains("lightning x30 radius 2.60 height 5.20 width 5.20"), out);

            // The host's Purple (technique 2, select 15) records the shared cooldown.
            session.run(select(2, 15));
            out = session.run("key 90", "tick 30", "data get @s jjck:separate_move_cooldowns");
            assertTrue(out.contains("\"native:2:15\""), out);
            String blocked = summonOwned(session, ",purplecnt:31");
            out = session.run(PURPLE + blocked + " 30 64 30", "data get " + blocked);
            assertTrue(out.contains("purplecnt:31,\"jjck:purple_fusion_blocked\":1b"), out);
        }
    }

    @Test
    void extensionPurpleAndKashimoRules() {
        try (GameSession session = GameSession.start("jujutsucrafts")) {
            // Before purplecnt reaches 32 nothing is recorded; without an owner only the flag blocks.
            String charging = summonOwned(session, ",purplecnt:10");
            String out = session.run(PURPLE + charging + " 30 64 30", "data get @s jjck:separate_move_cooldowns");
            assertTrue(out.contains("= null"), out);
            String flagged = summoned(session.run("summon jujutsucraft:divine_dog_white 30 64 30 {\"jjck:purple_fusion_blocked\":1b}"));
            String free = summoned(session.run("summon jujutsucraft:divine_dog_white 30 64 30"));
            out = session.run(PURPLE + flagged + " 30 64 30", PURPLE + free + " 30 64 30",
                    "data get " + flagged + " purplecnt", "data get " + free + " purplecnt");
            assertTrue(out.contains("purplecnt = null") && out.contains("purplecnt = 1.0d"), out);
            // Extension Purple reaching purplecnt 32 records the shared cooldown, and the host's Purple is refused.
            String purple = summonOwned(session, ",purplecnt:31");
            out = session.run(PURPLE + purple + " 30 64 30", "data get @s jjck:separate_move_cooldowns");
            assertTrue(out.contains("MoveCooldowns:{\"native:2:15\":500L}"), out);
            session.run(select(2, 15));
            assertTrue(session.run("key 90").contains("You can't use that now"));

            // Another attacker skill keeps the +1, and other keys keep their value.
            String attacker = summoned(session.run("summon jujutsucraft:divine_dog_white -30 64 -30 {skill:1.0d}"));
            out = session.run(PROCEDURES + "KashimoHitProcedure " + attacker, "data get @s Thunder", "data get @s ThunderTime");
            assertTrue(out.contains("Thunder = 1.0d") && out.contains("ThunderTime = 100.0d"), out);

            // The charge sound plays only while cnt1 is 0.
            out = session.run(PROCEDURES + "KashimoThunderProcedure", PROCEDURES + "KashimoThunderProcedure");
            assertEquals(1, count(out, "[sound]"), out);
        }
    }
}
