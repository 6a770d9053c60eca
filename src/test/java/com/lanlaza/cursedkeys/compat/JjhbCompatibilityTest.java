package com.lanlaza.cursedkeys.compat;

import static com.lanlaza.cursedkeys.GameSession.summoned;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import org.junit.jupiter.api.Test;

class JjhbCompatibilityTest {
    /** Summons a host entity owned by the player and returns what data get prints of it. */
    private static String summonAndGet(GameSession session, String type) {
        String summoned = session.run("summon jujutsucraft:" + type + " {OWNER_UUID:\"" + session.player().m_20149_() + "\"}");
        return session.run("data get " + summoned(summoned));
    }

    /** Copied-technique items owned by the holder; the HBRIKA rule (on at a world's first start) buffs Rika. */
    @Test
    void jjhbCompatibilityFromTheStart() {
        try (GameSession session = GameSession.start("jjhb")) {
            String out = session.run("vars PlayerCurseTechnique 5",
                    "give jujutsucraft:copied_cursed_technique {Owner:\"someone\",Used:0b,used_item:1b}", "tick", "inventory");
            assertTrue(out.contains("copied_cursed_technique{Owner:\"" + session.player().m_20149_() + "\",used_item:1b}"), out);

            out = session.run("gamerule hbrika") + summonAndGet(session, "rika_2");
            assertTrue(out.contains("hbrika = true"), out);
            assertTrue(out.contains("health 600.0/600.0 [minecraft:strength x 11, Duration: infinite]"
                    + " [minecraft:regeneration x 26, Duration: infinite]"), out);
        }
    }

    @Test
    void rikaBuffRules() {
        try (GameSession session = GameSession.start("jjhb")) {
            // A Rika (not Rika2) of a player with technique 5 first is left to jjhb; second-slot
            // Okkotsu players' Rika get the effects.
            session.run("vars PlayerCurseTechnique 5");
            String rika = summonAndGet(session, "rika");
            assertFalse(rika.contains("strength"), rika);
            session.run("vars PlayerCurseTechnique 2", "vars PlayerCurseTechnique2 5");
            rika = summonAndGet(session, "rika");
            assertTrue(rika.contains("strength x 11"), rika);
            // With the rule off, or for a player who is not Okkotsu, nothing changes.
            session.run("gamerule hbrika false");
            rika = summonAndGet(session, "rika_2");
            assertTrue(rika.contains("health 20.0/20.0 {"), rika);
            session.run("gamerule hbrika true", "vars PlayerCurseTechnique2 0");
            rika = summonAndGet(session, "rika_2");
            assertTrue(rika.contains("health 20.0/20.0 {"), rika);
        }
    }

    @Test
    void copiedTechniqueOwnerRules() {
        try (GameSession session = GameSession.start("jjhb")) {
            // A true Used flag stays; a player who is not Okkotsu keeps the old owner.
            String out = session.run("vars PlayerCurseTechnique 5", "give jujutsucraft:copied_cursed_technique {Used:1b}",
                    "tick", "vars PlayerCurseTechnique 2", "give jujutsucraft:copied_cursed_technique {Owner:\"someone\"}",
                    "tick", "inventory");
            assertTrue(out.contains("{Used:1b,Owner:\"" + session.player().m_20149_() + "\"}"), out);
            assertTrue(out.contains("{Owner:\"someone\"}"), out);
        }
    }
}
