// Stand-in of Mojang's com.mojang.blaze3d.platform.InputConstants: GLFW key codes and the names the
// game shows for them.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        for (int code = 'A'; code <= 'Z'; code++) {
            NAMES.put(code, String.valueOf((char) code));
        }
        for (int code = '0'; code <= '9'; code++) {
            NAMES.put(code, String.valueOf((char) code));
        }
        for (int f = 1; f <= 25; f++) {
            NAMES.put(289 + f, "F" + f);
        }
        for (int k = 0; k <= 9; k++) {
            NAMES.put(320 + k, "Keypad " + k);
        }
        String[][] named = {
            {"32", "Space"}, {"39", "'"}, {"44", ","}, {"45", "-"}, {"46", "."}, {"47", "/"}, {"59", ";"}, {"61", "="},
            {"91", "["}, {"92", "\\"}, {"93", "]"}, {"96", "`"}, {"256", "Escape"}, {"257", "Enter"}, {"258", "Tab"},
            {"259", "Backspace"}, {"260", "Insert"}, {"261", "Delete"}, {"262", "Right Arrow"}, {"263", "Left Arrow"},
            {"264", "Down Arrow"}, {"265", "Up Arrow"}, {"266", "Page Up"}, {"267", "Page Down"}, {"268", "Home"},
            {"269", "End"}, {"280", "Caps Lock"}, {"340", "Left Shift"}, {"341", "Left Control"}, {"342", "Left Alt"},
            {"344", "Right Shift"}, {"345", "Right Control"}, {"346", "Right Alt"}
        };
        for (String[] entry : named) {
            NAMES.put(Integer.parseInt(entry[0]), entry[1]);
        }
    }

    private InputConstants() {
    }

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        /** getDisplayName */
        public Component m_84875_() {
            String name = NAMES.get(value);
            return Component.m_237113_(name != null ? name : "Key " + value);
        }
    }

    /** getKey(keyCode, scanCode) */
    public static Key m_84827_(int keyCode, int scanCode) {
        // The scan code is ignored and a new Key is made on every call, unlike the game, which
        // uses the scan code when the key code is -1 and caches one Key per code.
        return new Key(keyCode);
    }
}
