package com.lanlaza.cursedkeys.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Move hotkeys, the battle and default mouse modes, and the stun block. */
class MoveHotkeysTest {
    private static CompoundTag data(GameSession session) {
        return session.player().getPersistentData();
    }

    private static boolean pressZ(GameSession session) {
        return data(session).m_128471_("PRESS_Z");
    }

    /** Binds hotkeys for technique 2 as the editor stores them; the switch to technique 2 brings them to the client. */
    private static void bindLimitless(GameSession session, String hotkeys) {
        session.run("data merge @s {JjckCycler:{technique_2:{Hotkeys:{" + hotkeys + "}}}}", "vars PlayerCurseTechnique 2",
                "vars PlayerCursePower 5000", "tick 20");
    }

    /** Turns default mode on (which turns battle mode off), whatever the modes were. */
    private static void defaultModeOn(GameSession session) {
        if (session.run("key 46", "tick").contains("default mod off")) {
            session.run("key 46", "tick");
        }
    }

    @Test
    void boundKeysStartMovesAndReleaseWhenTheLastKeyGoesUp() {
        try (GameSession session = GameSession.start()) {
            session.run("data merge @s {JjckCycler:{technique_7:{Hotkeys:{\"native:3\":82,\"native:18\":70,"
                    + "\"shared:kashimo_run_attack\":-102}}}}");
            bindLimitless(session, "\"native:20\":71,\"native:21\":71");
            // Switching technique brings technique 7's hotkeys, bound earlier, without opening the editor.
            session.run("vars PlayerCurseTechnique 7", "tick", "key 82 press", "tick");
            assertEquals(703, data(session).m_128459_("skill"));
            session.run("key 70 press", "key 82 release");
            assertTrue(pressZ(session));
            session.run("key 70 release");
            assertFalse(pressZ(session));
            // The middle button starts the shared run attack that replaces native 7.
            session.run("tick 100", "mouse 2 press", "mouse 2 release");
            assertEquals("shared:kashimo_run_attack", data(session).m_128461_("jjck:shared_move_active"));
            // Opening a screen releases the held key.
            session.run("tick 300", "key 82 press", "tick");
            assertTrue(pressZ(session));
            session.run("key 261", "tick");
            assertFalse(pressZ(session));
            // The domain key opens the domain, and pressed again cancels it.
            session.run("key 256", "vars PlayerCurseTechnique 2", "tick 20", "key 71", "tick 20");
            assertTrue(session.player().m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()));
            session.run("key 71", "tick");
            assertFalse(session.player().m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()));
        }
    }

    @Test
    void insertAndPeriodToggleModesAndDefaultModeFiresOnlyOffBlock() {
        try (GameSession session = GameSession.start()) {
            bindLimitless(session, "\"native:3\":-100");
            defaultModeOn(session);
            // Battle mode (which turns default mode off) fires even at a block.
            assertTrue(session.run("key 260", "tick").contains("[chat] battle mod On"));
            session.run("look 0 90", "mouse 0", "tick");
            assertEquals(203, data(session).m_128459_("skill"));
            // Default mode on again ends battle mode, and fires only off a block.
            assertTrue(session.run("tick 100", "key 46", "tick").contains("[chat] default mod on"));
            session.run("mouse 0", "tick");
            assertEquals(0, data(session).m_128459_("skill"));
            session.run("look 0 0", "mouse 0", "tick");
            assertEquals(203, data(session).m_128459_("skill"));
            assertTrue(session.run("tick 100", "key 260", "tick", "key 260", "tick").contains("[chat] battle mod OFF"));
        }
    }

    @Test
    void stunnedHotkeyPressShowsDontUseAndAttacksAreCancelled() {
        try (GameSession session = GameSession.start()) {
            bindLimitless(session, "\"native:4\":82");
            session.run("summon jujutsucraft:okkotsu_yuta 2 64 0.5", "look -90 0", "mouse 0", "tick");
            LivingEntity target = (LivingEntity) session.game().level().m_6249_(session.player(),
                    session.player().m_20191_().m_82400_(3), entity -> true).get(0);
            assertEquals(19.0F, target.m_21223_());
            // Pressed before the client hears of the stun, the press reaches the server.
            String pressed = session.run("effect give @s jujutsucraft:stun 100", "key 82");
            assertTrue(pressed.contains("[action bar] You can't use that now"), pressed);
            session.run("tick", "mouse 0", "tick");
            assertEquals(19.0F, target.m_21223_());
            assertEquals(0, data(session).m_128459_("skill"));
        }
    }

    @Test
    void heldKeysAreCountedOnlyForAcceptedPresses() {
        try (GameSession session = GameSession.start()) {
            bindLimitless(session, "\"native:3\":82,\"native:4\":70");
            // A release of a key never pressed changes nothing.
            session.run("key 82 press", "tick", "key 75 release");
            assertTrue(pressZ(session));
            // A stunned release drops the key without ending the move.
            session.run("effect give @s jujutsucraft:stun 20", "key 82 release");
            assertTrue(pressZ(session));
            assertTrue(data(session).m_128469_("JjckCycler").m_128469_("HeldHotkeys").m_128431_().isEmpty());
            // A refused press (Blue cooling down once its run ends) is not held.
            session.run("tick 80", "key 82 press", "tick");
            assertTrue(data(session).m_128469_("JjckCycler").m_128469_("HeldHotkeys").m_128431_().isEmpty());
        }
    }

    @Test
    void clientHoldEndsWhenAScreenOpensOrTheLastKeyIsReleasedWhileStunned() {
        try (GameSession session = GameSession.start()) {
            // With no technique (-1), the client starts the native run attack itself and marks the key held.
            session.run("data merge @s {JjckCycler:{technique_-1:{Hotkeys:{\"native:7\":82}}}}", "vars PlayerCurseTechnique -1",
                    "vars PlayerCursePower 5000", "tick 20", "key 82 press", "tick");
            CompoundTag client = session.localPlayer().getPersistentData();
            assertTrue(client.m_128471_("PRESS_Z"));
            session.run("key 261", "tick");
            assertFalse(client.m_128471_("PRESS_Z"));
            session.run("key 256", "key 82 release", "tick 300", "key 82 press", "tick");
            assertTrue(client.m_128471_("PRESS_Z"));
            session.run("effect give @s jujutsucraft:stun 20", "tick", "key 82 release");
            assertFalse(client.m_128471_("PRESS_Z"));
        }
    }

    @Test
    void mouseButtonsHaveTheirOwnCodesAndOnlyLeftAndRightAreGated() {
        assertEquals(-100, CyclerScreen.encodeMouseButton(0));
        assertEquals(3, CyclerScreen.decodeMouseButton(-103));
        assertTrue(CyclerScreen.isMouseCode(-100) && CyclerScreen.isMouseCode(-110));
        assertFalse(CyclerScreen.isMouseCode(-99) || CyclerScreen.isMouseCode(-111) || CyclerScreen.isMouseCode(82));
        try (GameSession session = GameSession.start()) {
            bindLimitless(session, "\"native:3\":-100,\"native:4\":-103");
            defaultModeOn(session);
            session.run("key 46", "tick", "mouse 0", "tick");
            assertEquals(0, data(session).m_128459_("skill"));
            session.run("mouse 3", "tick");
            assertEquals(204, data(session).m_128459_("skill"));
        }
    }
}
