/*
 * Lists the cycler actions and converts each to and from a lowercase string id.
 */
package com.lanlaza.cursedkeys.cycler;

import java.util.Locale;

public enum CyclerAction {
    SET_MAIN,
    MOVE_UP,
    MOVE_DOWN,
    RESET;

    public String id() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Input is trimmed and uppercased before valueOf, so " Move_Up " parses, while an unknown name
     * throws IllegalArgumentException.
     */
    public static CyclerAction fromId(String id) {
        if (id == null) {
            throw new IllegalArgumentException("Unknown cycler action: null");
        }
        return CyclerAction.valueOf(id.trim().toUpperCase(Locale.ROOT));
    }
}
