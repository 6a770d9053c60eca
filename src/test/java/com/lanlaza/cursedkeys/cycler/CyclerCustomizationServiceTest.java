/*
 * Calls CyclerCustomizationService directly on the session's player to check the order and hotkey
 * rules. order reads move ids from buildSnapshot in listed order. codes reads readHotkeyCode for
 * native:<select> keys of one technique. The technique is switched with vars commands. Saved state
 * lives under JjckCycler as technique_<n> compounds, which the tests also write with data merge.
 */
package com.lanlaza.cursedkeys.cycler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanlaza.cursedkeys.GameSession;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import java.util.List;

/** The server rules behind the editor: order kept per technique, one key per move, the domain pair. */
class CyclerCustomizationServiceTest {
    private static List<String> order(ServerPlayer player) {
        return CyclerCustomizationService.buildSnapshot(player).moves().stream().map(CyclerMoveSnapshot::id).toList();
    }

    @Test
    void orderIsSavedPerTechnique() {
        try (GameSession session = GameSession.start()) {
            ServerPlayer player = session.player();
            session.run("vars PlayerCurseTechnique 2");
            // Moving the first entry up and the last entry down leave the list unchanged; only
            // moving native:0 down swaps it below native:1.
            CyclerCustomizationService.handleAction(player, CyclerAction.MOVE_UP, "native:0");
            CyclerCustomizationService.handleAction(player, CyclerAction.MOVE_DOWN, "native:0");
            CyclerCustomizationService.handleAction(player, CyclerAction.MOVE_DOWN, "native:20");
            assertEquals(List.of("native:1", "native:0", "native:2", "native:3", "native:4", "native:6", "native:15", "native:20"),
                    order(player));
            session.run("vars PlayerCurseTechnique 6");
            // Technique 6 keeps its own order, so this move does not touch technique 2's.
            CyclerCustomizationService.handleAction(player, CyclerAction.MOVE_UP, "native:3");
            assertEquals(List.of("native:0", "native:1", "native:3", "native:2"), order(player).subList(0, 4));
            // RESET with an empty id restores the default order of the current technique (6) only;
            // technique 2 still has its swap afterwards.
            CyclerCustomizationService.handleAction(player, CyclerAction.RESET, "");
            assertEquals(List.of("native:0", "native:1", "native:2", "native:3"), order(player).subList(0, 4));
            session.run("vars PlayerCurseTechnique 2");
            assertEquals(List.of("native:1", "native:0"), order(player).subList(0, 2));
            // A saved order loses repeats and moves the technique lacks; missing moves follow.
            session.run("data merge @s {JjckCycler:{technique_2:{Order:[\"native:4\",\"native:9\",\"native:4\",\"native:3\"]}}}");
            // From [4, 9, 4, 3], 9 is dropped as technique 2 lacks it and the second 4 as a
            // repeat, leaving 4, 3; the other six moves follow in default order.
            assertEquals(List.of("native:4", "native:3", "native:0", "native:1", "native:2", "native:6", "native:15", "native:20"),
                    order(player));
        }
    }

    @Test
    void oneMovePerKeyExceptTheDomainPair() {
        try (GameSession session = GameSession.start()) {
            ServerPlayer player = session.player();
            session.run("vars PlayerCurseTechnique 2");
            CyclerCustomizationService.bindMoveHotkey(player, "native:3", 82);
            CyclerCustomizationService.bindMoveHotkey(player, "native:4", 82);
            CyclerCustomizationService.bindMoveHotkey(player, "native:9", 83);
            CyclerCustomizationService.bindMoveHotkey(player, "native:20", 71);
            // 82 moved from native:3 to native:4, so 3 reads -1; native:9 is absent from technique
            // 2 and reads -1; binding native:20 also shows 71 on native:21.
            assertEquals(List.of(-1, 82, -1, 71, 71), codes(player, 2, 3, 4, 9, 20, 21));
            // Inside a domain the cancel (21) is listed instead; taking the domain key keeps 20 bound.
            session.run("effect give @s jujutsucraft:domain_expansion 100");
            // Inside a domain, binding 71 to native:21 keeps native:20 bound to the same code.
            CyclerCustomizationService.bindMoveHotkey(player, "native:21", 71);
            assertEquals(List.of(71, 71), codes(player, 2, 20, 21));
            // Technique 6 has nothing bound for native:4.
            assertEquals(List.of(-1), codes(player, 6, 4));
            session.run("effect clear @s");
            // Unbinding native:20 with -1 also clears native:21, while Red keeps 82.
            CyclerCustomizationService.bindMoveHotkey(player, "native:20", -1);
            assertEquals(List.of(82, -1, -1), codes(player, 2, 4, 20, 21));
        }
    }

    /**
     * Reads one hotkey code per select under the given technique, in argument order.
     */
    private static List<Integer> codes(ServerPlayer player, int technique, int... selects) {
        return java.util.Arrays.stream(selects)
                .mapToObj(select -> CyclerCustomizationService.readHotkeyCode(player, technique, "native:" + select)).toList();
    }
}
