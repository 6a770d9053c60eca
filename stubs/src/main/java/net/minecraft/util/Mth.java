// Stand-in of Minecraft's net.minecraft.util.Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** clamp */
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    /** ceil */
    public static int m_14165_(double value) {
        int floor = (int) value;
        return value > floor ? floor + 1 : floor;
    }
}
