/*
 * Starts a world with no add-ons and feeds it what each add-on handler acts on: a held item with
 * CT_Num, an owner's Rika, and a raid Sukuna with Mahoraga. Each check looks for the marks those
 * handlers leave and finds none.
 */
package com.lanlaza.cursedkeys.compat;

import static com.lanlaza.cursedkeys.GameSession.summoned;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import org.junit.jupiter.api.Test;

class AddonsAbsentTest {
    @Test
    void addonHandlersDoNothingWhenTheAddonIsAbsent() {
        try (GameSession session = GameSession.start()) {
            // A world started with no add-on: the mod's handlers for each add-on do nothing.
            String uuid = session.player().m_20149_();
            String out = session.run("vars PlayerCurseTechnique 5", "data merge @s {friend_num:3.0d}",
                    "give jujutsucraft:copied_cursed_technique {CT_Num:1.0d,Owner:\"someone\"}", "tick", "inventory",
                    "data get @s gt2_rika_state");
            // The held item keeps its CT_Num of 1 because no add-on handler strips it.
            assertTrue(out.contains("copied_cursed_technique{CT_Num:1.0d,Owner:\"someone\"}"), out);
            assertTrue(out.contains("gt2_rika_state = null"), out);
            String rika = summoned(session.run("summon jujutsucraft:rika_2 {OWNER_UUID:\"" + uuid + "\",friend_num:3.0d}"));
            out = session.run("data get " + rika, "inventory");
            // Rika keeps full health and no ring is given.
            assertTrue(out.contains("health 20.0/20.0 {") && !out.contains("okkotsu_ring"), out);

            String sukuna = summoned(session.run("summon jujutsucraft:sukuna_fushiguro 0.5 64 10 {jjsh_raider:1b,"
                    + "flag_start:1b,TenShadowsTechnique14:1.0d,jjsh_raid_friend_num:7.0d}"));
            String mahoraga = summoned(session.run("summon jujutsucraft:eight_handled_sword_divergent_sila_divine_general_mahoraga"
                    + " 0.5 64 2.5 {jjsh_raider:1b,jjsh_raid_friend_num:7.0d}"));
            // Technique 18, a right click and two ticks give the raid handlers their chance to act
            // on both entities.
            out = session.run("vars PlayerCurseTechnique 18", "mouse 1", "tick", "tick", "data get " + mahoraga, "data get " + sukuna);
            // None of the keys those handlers would add appears on either entity.
            assertFalse(out.contains("OWNER_UUID") || out.contains("jjck_geto_captured_bucket") || out.contains("jjsh_lost_target_ticks"), out);
        }
    }
}
