package com.lanlaza.cursedkeys.compat;

import static com.lanlaza.cursedkeys.GameSession.summoned;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import org.junit.jupiter.api.Test;

class JjshCompatibilityTest {
    private static final String RAID_SUKUNA = "summon jujutsucraft:sukuna_fushiguro 0.5 64 10 "
            + "{jjsh_raider:1b,jjsh_raid_id:1,flag_start:1b,TenShadowsTechnique14:1.0d,jjsh_raid_friend_num:7.0d}";
    private static final String MAHORAGA = "summon jujutsucraft:eight_handled_sword_divergent_sila_divine_general_mahoraga ";

    /** Geto (technique 18) right-clicks the entity 2 blocks in front of him at (x, 0). */
    private static String absorb(GameSession session, double x) {
        return session.run("vars PlayerCurseTechnique 18", "tp " + x + " 64 -2", "look 0 0", "mouse 1", "tick", "tick");
    }

    /** Raid Mahoraga bound to its Sukuna; no resync; lost-target key; Geto capture category; absorbed raider dead. */
    @Test
    void jjshCompatibilityFromTheStart() {
        try (GameSession session = GameSession.start("jjsh")) {
            String sukuna = summoned(session.run(RAID_SUKUNA));
            String mahoraga = summoned(session.run(MAHORAGA + "3 64 10 {jjsh_raider:1b,jjsh_raid_id:1,jjsh_raid_friend_num:7.0d}"));
            String out = session.run("tick", "data get " + mahoraga + " OWNER_UUID");
            assertTrue(out.contains("OWNER_UUID = \"" + session.game().level().m_6815_(Integer.parseInt(sukuna.substring(1))).m_20149_()), out);

            // Out of the raid's 48 blocks, this raider still counts once the other two are dead.
            String far = summoned(session.run("summon jujutsucraft:okkotsu_yuta 80.5 64 0.5 {jjsh_raider:1b,jjsh_raid_id:1,JujutsuSorcerer:1b}"));
            out = session.run("tick 3", "kill " + sukuna, "kill " + mahoraga, "tick", "data get " + far);
            assertFalse(out.contains("is over"), out);
            assertTrue(out.contains("jjsh_lost_target_ticks:4.0d") && !out.contains("cnt_target:"), out);

            out = absorb(session, 80.5) + session.run("data get " + far + " jjck_geto_captured_bucket");
            assertTrue(out.contains("[chat] Raid 1 is over"), out);
            assertTrue(out.contains("jjck_geto_captured_bucket = \"HUMAN\""), out);
        }
    }

    @Test
    void raidRules() {
        try (GameSession session = GameSession.start("jjsh")) {
            // A Mahoraga of another raid friend number is not bound.
            String other = summoned(session.run(MAHORAGA + "3 64 10 {jjsh_raider:1b,jjsh_raid_id:1,jjsh_raid_friend_num:8.0d}"));
            String sukuna = summoned(session.run(RAID_SUKUNA));
            assertTrue(session.run("tick", "data get " + other + " OWNER_UUID").contains("OWNER_UUID = null"));

            // A raider near its target keeps its lost-target counter at 0 and leaves cnt_target alone.
            String hunter = summoned(session.run("summon jujutsucraft:okkotsu_yuta 0.5 64 5 {jjsh_raider:1b,jjsh_raid_id:1,cnt_target:3.0d,"
                    + "jjsh_raid_target:\"" + session.player().m_20149_() + "\"}"));
            String out = session.run("tick 2", "data get " + hunter);
            assertTrue(out.contains("cnt_target:3.0d") && out.contains("jjsh_lost_target_ticks:0.0d"), out);

            // Right-clicking as another technique absorbs nothing; Geto absorbing a non-raider leaves
            // the raid going; the raid ends when its last raider is killed.
            String bystander = summoned(session.run("summon jujutsucraft:okkotsu_yuta 20.5 64 0.5"));
            out = session.run("tp 20.5 64 -2", "mouse 1", "tick", "tick", "data get " + bystander + " OWNER_UUID");
            assertTrue(out.contains("OWNER_UUID = null"), out);
            out = absorb(session, 20.5) + session.run("data get " + bystander + " OWNER_UUID");
            assertTrue(out.contains("OWNER_UUID = \"" + session.player().m_20149_()) && !out.contains("is over"), out);
            out = session.run("kill " + other, "kill " + sukuna, "kill " + hunter, "tick");
            assertTrue(out.contains("[chat] Raid 1 is over"), out);
        }
    }
}
