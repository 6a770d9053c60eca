/*
 * Drives the cycler editor through GameSession commands and reads back the printed screen. Helpers
 * build the click commands from the panel geometry, open the editor for a technique, and pull one
 * column out of the printed text. A column is found by locating each "Cost " line and taking the
 * line above it (the move name) or below it (the keycap). The tests cover opening, binding keys
 * and mouse buttons, tooltips, drag reordering and its persistence, the reset area, the main-move
 * action, scrolling with snapshot refresh, and ending a capture.
 */
package com.lanlaza.cursedkeys.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.GameSession;
import com.lanlaza.cursedkeys.cycler.CyclerAction;
import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;
import com.lanlaza.cursedkeys.cycler.CyclerMoveSnapshot;
import com.lanlaza.cursedkeys.network.CursedKeysNetwork;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The cycler editor driven from the start: the player's keys and mouse on the 960x540
 * GUI, where the panel puts row i's keycap at (641-697, 172+36i) and the reset area at (404-555,
 * 412-470).
 */
class CyclerScreenTest {
    /**
     * x 670 lies inside the keycap span 641-697, and y 185 is 13 pixels into row 0 (172 + 13); row
     * 2 gives 185 + 72 = 257.
     */
    private static String keycap(int row) { return "mouse 0 670 " + (185 + 36 * row); }

    /** A right click on a row's name does nothing but move the mouse there (for tooltips). */
    private static String hover(int row) { return "mouse 1 400 " + (185 + 36 * row); }

    /**
     * The tick is needed because the open key alone does not show the screen; it opens only after
     * a tick, as the first test checks.
     */
    private static GameSession editor(int technique) {
        GameSession session = GameSession.start();
        session.run("vars PlayerCurseTechnique " + technique, "key 261", "tick");
        return session;
    }

    /** The printed screen's row names (offset -1 from each cost line) or keycaps (offset 1). */
    private static List<String> column(String screen, int offset) {
        // Lines are stripped so the indented cost lines match "Cost " at their start.
        List<String> lines = screen.lines().map(String::strip).toList();
        List<String> column = new ArrayList<>();
        // Starting at 1 and stopping one before the end keeps both i - 1 and i + 1 inside the
        // list.
        for (int i = 1; i + 1 < lines.size(); i++) {
            if (lines.get(i).startsWith("Cost ")) {
                // Only the text before the first " | " is kept, so a cell's extra fields stay out
                // of the column.
                column.add(lines.get(i + offset).split(" \\| ")[0]);
            }
        }
        return column;
    }

    @Test
    void openKeyShowsTheMovesTheServerProbed() {
        try (GameSession session = GameSession.start()) {
            // Before a tick runs, the key press has not yet opened the screen.
            assertFalse(session.run("vars PlayerCurseTechnique 6", "key 261").contains("[screen opened]"));
            assertTrue(session.run("tick").contains("[screen opened] Move Cycler"));
            String screen = session.run("screen");
            // Technique 6 shows six rows, with Punch, Kick and Throw before the technique's own
            // moves, and every keycap starts unbound as "Bind".
            assertEquals(List.of("Punch", "Kick", "Throw", "Divine Dogs", "Nue", "Toad"), column(screen, -1));
            assertEquals(List.of("Bind", "Bind", "Bind", "Bind", "Bind", "Bind"), column(screen, 1));
            // Each name line is followed by its indented cost line, which is the layout column()
            // relies on.
            assertTrue(screen.contains("Divine Dogs\n  Cost 50  CD"), screen);
        }
    }

    @Test
    void keycapBindsKeysAndMouseButtons() {
        try (GameSession session = editor(2)) {
            // A click on a keycap starts a capture, shown as "..." until a key arrives.
            assertTrue(session.run(keycap(0)).contains("[sound] jjck:cursed_click"));
            assertEquals("...", column(session.run("screen"), 1).get(0));
            assertTrue(session.run("key 82").contains("[sound] jjck:cursed_click"));
            assertEquals(List.of("R", "Bind"), column(session.run("screen"), 1).subList(0, 2));
            // Binding R to row 1 takes it away from row 0, so within a technique one key is bound
            // to at most one row.
            session.run(keycap(1), "key 82");
            assertEquals(List.of("Bind", "R"), column(session.run("screen"), 1).subList(0, 2));
            // A mouse button pressed during a capture binds that button, here the right one as
            // "RMB".
            session.run(keycap(1), "mouse 1");
            assertEquals("RMB", column(session.run("screen"), 1).get(1));
            // The editor's own open key, pressed during a capture, unbinds the row instead of
            // being bound.
            session.run(keycap(1), "key 261");
            assertEquals("Bind", column(session.run("screen"), 1).get(1));
            // Unlimited Void (domain, 20) is the last row; binding it binds the domain cancel (21).
            session.run("scroll -1", "scroll -1", keycap(5), "key 71");
            assertEquals("G", column(session.run("screen"), 1).get(5));
            // The binding is stored under native:21, the domain cancel, and code 71 is what the
            // printed cap shows as G.
            assertEquals(71, CyclerCustomizationService.readHotkeyCode(session.player(), 2, "native:21"));
        }
    }

    @Test
    void translatedHotkeyTooltipCarriesTheKeyName() {
        try (GameSession session = editor(2)) {
            session.run(keycap(0), "key 82");
            // The tooltip names the bound key, R for code 82.
            assertTrue(session.run(hover(0), "screen").contains("[tooltip] Hotkey: R"));
        }
    }

    @Test
    void draggingReordersAndTheOrderIsKept() {
        try (GameSession session = editor(2)) {
            // The press on row 0 is dragged across rows 1 and 2 and released on row 2.
            String drag = session.run("mouse 0 press 300 185", "drag 300 221", "drag 300 257", "mouse 0 release");
            // The split yields one more piece than there are drag sounds, so two sounds means one
            // for each row crossed.
            assertEquals(2, drag.split("\\[sound] jjck:cursed_drag").length - 1);
            // Punch moved from first to third, and the two rows it crossed each moved up one.
            List<String> order = List.of("Kick", "Throw", "Punch", "Blue", "Red", "Infinity");
            assertEquals(order, column(session.run("screen"), -1));
            // Escape closes the editor and the open key plus a tick reopens it, so the order shown
            // was stored rather than kept by the old screen.
            session.run("key 256", "key 261", "tick");
            assertEquals(order, column(session.run("screen"), -1));
            // One drag event across two rows moves the row two places.
            session.run("mouse 0 press 300 257", "drag 300 185", "mouse 0 release");
            // Dragging from row 2 back to row 0 in one event restores the first order.
            assertEquals(List.of("Punch", "Kick", "Throw", "Blue", "Red", "Infinity"), column(session.run("screen"), -1));
        }
    }

    @Test
    void resetAreaClearsTheTechniqueSettings() {
        try (GameSession session = editor(2)) {
            // A reorder and an R binding on row 2 give the reset something to clear.
            session.run("mouse 0 press 300 185", "drag 300 221", "mouse 0 release", keycap(2), "key 82");
            // The click at (480, 440) lies inside the reset area, 404-555 by 412-470.
            assertTrue(session.run("mouse 0 480 440").contains("[sound] jjck:cursed_reset"));
            String screen = session.run("screen");
            // After the reset both the order and the R binding are gone.
            assertEquals(List.of("Punch", "Kick", "Throw", "Blue", "Red", "Infinity"), column(screen, -1));
            assertFalse(column(screen, 1).contains("R"));
        }
    }

    @Test
    void setMainActionStoresRefusesAndClears() {
        try (GameSession session = editor(2)) {
            // native:3 is stored and echoed to the client as its main move.
            mainAfter(CyclerAction.SET_MAIN, "native:3", session);
            assertEquals("native:3", CyclerClientState.getMainMove().map(CyclerMoveSnapshot::id).orElse(""));
            // After native:20, the domain, is chosen, the client shows no main move.
            mainAfter(CyclerAction.SET_MAIN, "native:20", session);
            assertTrue(CyclerClientState.getMainMove().isEmpty());
            mainAfter(CyclerAction.SET_MAIN, "native:4", session);
            // Choosing the same move twice leaves no main move, so the second choice clears the
            // first.
            mainAfter(CyclerAction.SET_MAIN, "native:4", session);
            assertTrue(CyclerClientState.getMainMove().isEmpty());
            // No technique: Kick (1) is the default main; choosing it leaves nothing configured.
            session.run("vars PlayerCurseTechnique -1");
            mainAfter(CyclerAction.SET_MAIN, "native:6", session);
            // The chosen main move is written to the player's data as MainEntry.
            assertTrue(session.run("data get @s").contains("MainEntry:\"native:6\""));
            mainAfter(CyclerAction.SET_MAIN, "native:1", session);
            assertEquals("native:1", CyclerClientState.getMainMove().map(CyclerMoveSnapshot::id).orElse(""));
            // Choosing the default main leaves no MainEntry, while the client still shows native:1
            // as main.
            assertFalse(session.run("data get @s").contains("MainEntry"));
        }
    }

    private static void mainAfter(CyclerAction action, String moveId, GameSession session) {
        // The pump runs the game so the action has been handled before the caller reads state.
        CursedKeysNetwork.sendCyclerAction(action, moveId);
        session.game().pump();
    }

    @Test
    void wheelScrollsEscapeClosesAndSnapshotsRefresh() {
        try (GameSession session = editor(2)) {
            // The right click puts the mouse over the list; three wheel steps down move the view
            // three rows, so Throw comes first.
            session.run(hover(0), "scroll -1", "scroll -1", "scroll -1");
            assertEquals(List.of("Throw", "Blue", "Red", "Infinity", "Hollow Purple", "Unlimited Void"),
                    column(session.run("screen"), -1));
            session.run("scroll 1");
            // One step up moves the view back one row, to Kick.
            assertEquals("Kick", column(session.run("screen"), -1).get(0));
            // A cooldown on the server pushes a snapshot, here of the technique just changed.
            Screen open = session.game().client().f_91080_;
            // Switching to technique 6 and giving a combat cooldown, then running 11 ticks, makes
            // the server push a new snapshot.
            session.run("vars PlayerCurseTechnique 6", "effect give @s jujutsucraft:cooldown_time_combat 40", "tick 11");
            // The same screen object is still open, so the snapshot refreshed it in place.
            assertSame(open, session.game().client().f_91080_);
            assertTrue(column(session.run("screen"), -1).contains("Divine Dogs"));
            // With no capture running, Escape closes the screen.
            assertTrue(session.run("key 256").contains("[screen closed]"));
        }
    }

    @Test
    void captureKeysAndMouseCodes() {
        try (GameSession session = editor(2)) {
            // Escape (like Backspace and Delete) unbinds and only ends the capture; the screen stays.
            session.run(keycap(0), "key 82");
            // Escape during a capture clears row 0 but does not close the screen.
            assertFalse(session.run(keycap(0), "key 256").contains("[screen closed]"));
            assertEquals("Bind", column(session.run("screen"), 1).get(0));
            // Mouse buttons 0, 2 and 3 during a capture bind LMB, MMB and M4.
            session.run(keycap(0), "mouse 0", keycap(1), "mouse 2", keycap(2), "mouse 3");
            assertEquals(List.of("LMB", "MMB", "M4"), column(session.run(hover(0), "screen"), 1).subList(0, 3));
            // Mouse button n is stored as -100 - n, so button 3 on row 2 is stored as -103.
            assertEquals(-103, CyclerCustomizationService.readHotkeyCode(session.player(), 2, "native:2"));
            // Mouse bindings get no hotkey line in the tooltip.
            assertFalse(session.run("screen").contains("Hotkey:"));
        }
    }
}
