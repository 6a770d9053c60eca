/*
 * Immutable view of the selected technique, its label, overlay visibility, move list and native
 * combat cooldown.
 */
package com.lanlaza.cursedkeys.cycler;

import java.util.List;

public record CyclerSnapshot(int techniqueId, boolean secondTechnique, String techniqueLabel, boolean overlayVisible,
                             List<CyclerMoveSnapshot> moves, int nativeCombatCooldownTicks) {

    /**
     * Zero technique, hidden overlay, empty immutable move list.
     */
    public static CyclerSnapshot empty() {
        return new CyclerSnapshot(0, false, "", false, List.of(), 0);
    }
}
