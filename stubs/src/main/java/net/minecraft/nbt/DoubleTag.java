// Stand-in of Minecraft's net.minecraft.nbt.DoubleTag: an NBT double value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    /**
     * Always makes a new tag, whereas Minecraft reuses one cached tag for 0.0.
     */
    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 6; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value + "d"; }
    @Override public void write(DataOutput output) throws IOException { output.writeDouble(value); }
}
