package com.lanlaza.cursedkeys.cycler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import com.lanlaza.cursedkeys.client.CyclerClientState;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

/** The host's keys (C change, X reset, Z start, V main skill) and HUD with the cycler. */
class HostKeysTest {
    private static final String ALL_LIMITLESS_MOVES_DISABLED = "data merge @s {JjckCycler:{technique_2:{Disabled:"
            + "[\"native:0\",\"native:1\",\"native:2\",\"native:3\",\"native:4\",\"native:6\",\"native:15\",\"native:20\"]}}}";

    private static JujutsucraftModVariables.PlayerVariables vars(GameSession session) {
        return session.player().getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    private static CompoundTag data(GameSession session) {
        return session.player().getPersistentData();
    }

    @Test
    void changeKeyStepsThroughEnabledMovesInCyclerOrder() {
        try (GameSession session = GameSession.start()) {
            session.run("vars PlayerCurseTechnique 2", "vars PlayerSelectCurseTechnique 15",
                    "data merge @s {JjckCycler:{technique_2:{Order:[\"native:15\",\"native:3\"]}}}");
            // The cycler's order puts Blue after Hollow Purple (the host's table would give Unlimited Void).
            session.run("key 67");
            assertEquals("Blue", vars(session).PlayerSelectCurseTechniqueName);
            session.run("sneak on", "key 67");
            assertEquals("Hollow Purple", vars(session).PlayerSelectCurseTechniqueName);
            // Nothing enabled: the host's own handling steps forward through its table, sneaking or not.
            session.run(ALL_LIMITLESS_MOVES_DISABLED, "key 67");
            assertEquals("Unlimited Void", vars(session).PlayerSelectCurseTechniqueName);
        }
    }

    @Test
    void resetKeySelectsTheFirstEnabledMoveWithAClick() {
        try (GameSession session = GameSession.start()) {
            session.run("vars PlayerCurseTechnique 2", "data merge @s {JjckCycler:{technique_2:{Order:[\"native:3\"]}}}",
                    "key 67", "key 67", "key 67");
            assertEquals("Red", vars(session).PlayerSelectCurseTechniqueName);
            String shown = session.run("key 88");
            assertEquals(3, (int) vars(session).PlayerSelectCurseTechnique);
            assertTrue(shown.contains("[sound] minecraft:ui.button.click"), shown);
        }
    }

    @Test
    void startKeyStartsTheSelectedMoveWithItsOwnCooldown() {
        try (GameSession session = GameSession.start()) {
            session.run("vars PlayerCurseTechnique 2", "vars PlayerCursePower 1000", "key 67", "key 67", "key 67", "key 90", "tick 30");
            assertEquals(900, vars(session).PlayerCursePower);
            // Blue cools down on its own: pressed again it is refused, while Red still starts.
            String refused = session.run("key 90", "tick");
            assertTrue(refused.contains("[action bar] You can't use that now"), refused);
            assertEquals(900, vars(session).PlayerCursePower);
            session.run("key 67", "key 90", "tick");
            assertEquals(204, data(session).m_128459_("skill"));
            assertEquals(750, vars(session).PlayerCursePower);
            // A custom move: under technique 7 the shared run attack, put first, is selected by reset.
            session.run("tick 30", "vars PlayerCurseTechnique 7",
                    "data merge @s {JjckCycler:{technique_7:{Order:[\"shared:kashimo_run_attack\"]}}}", "key 88", "key 90");
            assertEquals("shared:kashimo_run_attack", data(session).m_128461_("jjck:shared_move_active"));
            assertEquals(650, vars(session).PlayerCursePower);
            // Stunned, nothing starts.
            session.run("tick 300", "effect give @s jujutsucraft:stun 100", "key 90", "tick");
            assertFalse(session.player().m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()));
            assertEquals(650, vars(session).PlayerCursePower);
        }
    }

    @Test
    void mainSkillKeyStartsTheConfiguredMainMoveAndKeepsTheSelection() {
        try (GameSession session = GameSession.start()) {
            // A domain move as main is refused: the entry is dropped and no domain opens.
            session.run("vars PlayerCurseTechnique 2", "vars PlayerCursePower 3000",
                    "data merge @s {JjckCycler:{technique_2:{MainEntry:\"native:20\"}}}", "key 86", "tick");
            assertFalse(session.player().m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()));
            assertFalse(session.run("data get @s").contains("MainEntry"));
            // A configured main move (Red) starts while the cycler's selection stays on Punch.
            session.run("tick 300", "data merge @s {JjckCycler:{technique_2:{MainEntry:\"native:4\"}}}", "key 86", "tick");
            assertEquals(204, data(session).m_128459_("skill"));
            assertTrue(session.run("hud").contains("technique: Punch"));
            // A custom main move (the shared run attack) starts and hands the stored selection back.
            session.run("tick 300");
            session.run(GameSession.select(7, 18));
            session.run("tick", "data merge @s {JjckCycler:{technique_7:{MainEntry:\"shared:kashimo_run_attack\"}}}", "key 86", "tick");
            assertEquals("shared:kashimo_run_attack", data(session).m_128461_("jjck:shared_move_active"));
            assertEquals("native:18", data(session).m_128469_("JjckCycler").m_128469_("technique_7").m_128461_("SelectedMove"));
        }
    }

    @Test
    void hudFollowsTheCyclerAndIsHiddenWithTheHostKeysWhileTheOverlayIsOff() {
        try (GameSession session = GameSession.start()) {
            // The snapshot sent at login shows the HUD before any cycler action; the host's
            // cooldown shows seconds rounded up (29 ticks -> 2).
            assertTrue(session.run("hud").contains("technique: Punch"));
            assertTrue(session.run("effect give @s jujutsucraft:cooldown_time 30", "tick", "hud").contains("  cooldown: 2"));
            session.run("vars PlayerCurseTechnique 2", "vars PlayerCursePower 1000", "key 67", "key 67", "key 67", "key 90", "tick 30");
            String cooling = session.run("effect give @s jujutsucraft:cooldown_time_combat 50", "tick", "hud");
            for (String line : new String[] {"technique: Blue", "Cost: 100", "combat cooldown: 3", "selected cooldown: 2", "icon: cursed", "  X"}) {
                assertTrue(cooling.contains(line), cooling);
            }
            String reset = session.run("key 88", "hud");
            assertTrue(reset.contains("technique: Punch") && reset.contains("icon: default") && !reset.contains("  X"), reset);
            // The change key is not blocked; its snapshot brings the hidden flag to the client.
            session.run("data merge @s {JjckCycler:{OverlayVisible:0b}}", "key 67");
            assertEquals("", session.run("hud"));
            session.run("key 67", "key 67", "key 67", "key 90", "key 86", "key 88", "tick");
            assertEquals(900, vars(session).PlayerCursePower);
            assertEquals("Red", vars(session).PlayerSelectCurseTechniqueName);
        }
    }

    @Test
    void cyclingWrapsBothWaysAndNoChangeReappliesTheMove() {
        try (GameSession session = GameSession.start()) {
            session.run("vars PlayerCurseTechnique 2", "vars PlayerSelectCurseTechnique 20", "key 67");
            assertEquals("Punch", vars(session).PlayerSelectCurseTechniqueName);
            session.run("sneak on", "key 67");
            assertEquals("Unlimited Void", vars(session).PlayerSelectCurseTechniqueName);
            session.run("sneak off", "vars noChangeTechnique true", "key 67");
            assertEquals("Unlimited Void", vars(session).PlayerSelectCurseTechniqueName);
            session.run("key 67");
            assertEquals("Punch", vars(session).PlayerSelectCurseTechniqueName);
        }
    }
}
