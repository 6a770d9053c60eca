package com.lanlaza.cursedkeys.cooldown;

import java.util.Locale;

import net.minecraft.util.Mth;

public final class TechniqueCooldownDisplayUtil {
    /**
     * Converts a cooldown in ticks into the seconds text shown by the UI.
     *
     * <p>From one second upwards the value is rounded up to whole seconds.
     * Below one second it is shown in tenths of a second, dropping a trailing
     * {@code .0}. Non-positive values give an empty string.</p>
     */
    public static String formatTicksAsSeconds(int ticks) {
        if (ticks <= 0) {
            return "";
        }
        // At 20 ticks per second this rounds up, so 21 ticks gives ceil(1.05) = 2.
        if (ticks >= 20) {
            return Integer.toString(Mth.m_14165_(ticks / 20.0D));
        }

        // Here 1 tick gives 0 and shows "0", 2 or 3 ticks give 0.1, and 19 ticks gives ceil(9) /
        // 10 = 0.9.
        double displaySeconds = Math.ceil(Math.max(0, ticks - 1) / 2.0D) / 10.0D;
        String formatted = String.format(Locale.ROOT, "%.1f", displaySeconds);
        if (formatted.endsWith(".0")) {
            return formatted.substring(0, formatted.length() - 2);
        }
        return formatted;
    }
}
