/*
 * Runs the GT2 compatibility rules in worlds started with GT2, alone or with jujutsucrafts, and
 * reads the results from the printed inventory, player data and variables. The rules cover which
 * CT_Num tags are removed or copied to the player, when GT2's Rika tick is stopped, what Sukuna's
 * slots 10 to 13 become, and when the Okkotsu ring is given.
 */
package com.lanlaza.cursedkeys.compat;

import static com.lanlaza.cursedkeys.compat.AddonSessions.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import org.junit.jupiter.api.Test;

class Gt2CompatibilityTest {
    /**
     * The trailing space lets the slot number be appended directly.
     */
    private static final String SUKUNA_GT = "procedure net.mcreator.jujutsukaisengt.SukunaGTProcedure ";

    /** CT_Num scope, Okkotsu tick off for technique 5, Sukuna slot 10 Dismantle, ring once. */
    @Test
    void gt2CompatibilityFromTheStart() {
        try (GameSession session = GameSession.start("jujutsu_kaisen_gt_2", "jujutsucrafts")) {
            String out = session.run("give jujutsucraft:copied_cursed_technique {CT_Num:1.0d}",
                    "give jujutsu_kaisen_gt_2:cursed_technique_item {CT_Num:4.0d}", "tick", "inventory", "data get @s CT_Num");
            // The held copied technique in slot 0 has lost its CT_Num of 1, so it prints with no
            // tag.
            assertTrue(out.contains("slot 0 (held): 1 jujutsucraft:copied_cursed_technique\n"), out);
            // That value is not copied to the player either.
            assertTrue(out.contains("CT_Num = null"), out);
            // Selecting slot 1, the GT2 item, copies its CT_Num of 4 to the player.
            assertTrue(session.run("select 1", "tick", "data get @s CT_Num").contains("CT_Num = 4.0d"));

            session.run("vars PlayerCurseTechnique 5");
            double state = session.player().getPersistentData().m_128459_("gt2_rika_state");
            // Three ticks leave gt2_rika_state as it was, so GT2's Rika tick does not run for
            // technique 5.
            session.run("tick 3");
            assertEquals(state, session.player().getPersistentData().m_128459_("gt2_rika_state"));

            out = session.run("effect give @s jujutsucraft:sukuna_effect 200", SUKUNA_GT + "10", "vars");
            // With jujutsucrafts present, slot 10 is accepted and named Dismantle.
            assertTrue(out.contains("returned true") && out.contains("PlayerSelectCurseTechniqueName=Dismantle "), out);

            String rika = "summon jujutsucraft:rika_2 {OWNER_UUID:\"" + session.player().m_20149_() + "\",friend_num:3.0d}";
            // Two summons of the owner's Rika with friend_num 3 give one message and one ring.
            out = session.run("data merge @s {friend_num:3.0d}", rika, rika, "inventory");
            assertEquals(1, count(out, "[chat] While connected to Rika"), out);
            assertEquals(1, count(out, "jujutsu_kaisen_gt_2:okkotsu_ring"), out);
        }
    }

    @Test
    void ctNumScopeAndOkkotsuTickRules() {
        try (GameSession session = GameSession.start("jujutsu_kaisen_gt_2")) {
            // Only a CT_Num of exactly 1 is removed, never from the jjhb blood; a held item other
            // than GT2's is neither read nor written.
            String out = session.run("give jujutsucraft:copied_cursed_technique {CT_Num:2.0d}", "give jjhb:blood {CT_Num:1.0d}",
                    "give jujutsucraft:copied_cursed_technique", "tick", "select 2", "tick", "inventory", "data get @s CT_Num");
            // A CT_Num of 2 is kept.
            assertTrue(out.contains("slot 0: 1 jujutsucraft:copied_cursed_technique{CT_Num:2.0d}\n"), out);
            // The blood item keeps its CT_Num of 1.
            assertTrue(out.contains("slot 1: 1 jjhb:blood{CT_Num:1.0d}\n"), out);
            // The untagged held item stays untagged, and nothing reaches the player's CT_Num.
            assertTrue(out.contains("slot 2 (held): 1 jujutsucraft:copied_cursed_technique\n"), out);
            assertTrue(out.contains("CT_Num = null"), out);

            // Technique 4.6 in the second slot rounds to 5 and stops GT2's Rika tick; 1 does not.
            session.run("vars PlayerCurseTechnique2 4.6");
            double state = session.player().getPersistentData().m_128459_("gt2_rika_state");
            session.run("tick 2");
            assertEquals(state, session.player().getPersistentData().m_128459_("gt2_rika_state"));
            session.run("vars PlayerCurseTechnique2 1", "tick 2");
            // With technique 1, GT2's tick runs again, and two ticks add 2 to the state, one per
            // tick.
            assertEquals(state + 2, session.player().getPersistentData().m_128459_("gt2_rika_state"));
        }
    }

    @Test
    void sukunaSlotRules() {
        try (GameSession session = GameSession.start("jujutsu_kaisen_gt_2")) {
            // Without jujutsucrafts slot 10 stays GT2's own move.
            String out = session.run("effect give @s jujutsucraft:sukuna_effect 200", SUKUNA_GT + "10", "vars");
            // Without jujutsucrafts, slot 10 stays GT2 Combo 1.
            assertTrue(out.contains("PlayerSelectCurseTechniqueName=GT2 Combo 1 "), out);
            // Slots 11 to 13 are refused without the Sukuna effect, and GT2's with it.
            assertTrue(session.run("effect clear @s", SUKUNA_GT + "12").contains("returned false"));
            out = session.run("effect give @s jujutsucraft:sukuna_effect 200", SUKUNA_GT + "12", "vars");
            // With the effect back, slot 12 is accepted as GT2 Combo 3.
            assertTrue(out.contains("returned true") && out.contains("PlayerSelectCurseTechniqueName=GT2 Combo 3 "), out);
        }
    }

    @Test
    void okkotsuRingRules() {
        try (GameSession session = GameSession.start("jujutsu_kaisen_gt_2")) {
            String rika = "summon jujutsucraft:rika_2 {OWNER_UUID:\"" + session.player().m_20149_() + "\",friend_num:3.0d}";
            // Another friend_num is not the owner's Rika; a completed advancement gives nothing.
            String out = session.run("data merge @s {friend_num:2.0d}", rika, "data merge @s {friend_num:3.0d}",
                    "advancement grant jujutsu_kaisen_gt_2:complete_manifestation", rika, "inventory");
            // Neither summon gives a ring, and no chat message appears.
            assertEquals(0, count(out, "okkotsu_ring"), out);
            assertEquals(0, count(out, "[chat]"), out);
        }
    }
}
