/*
 * Per-move view held in the client cycler state: name, cost, remaining cooldown, bound hotkey
 * code, and flags for enabled, usable, selected and main hotkey.
 */
package com.lanlaza.cursedkeys.cycler;

public record CyclerMoveSnapshot(
        String id,
        String displayName,
        int displayCost,
        int remainingCooldownTicks,
        int hotkeyCode,
        boolean enabled,
        boolean usable,
        boolean selected,
        boolean physical,
        boolean passive,
        boolean custom,
        boolean mainHotkey
) {
}
