// Stand-in of Minecraft's net.minecraft.nbt.LongTag: an NBT long value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * Always makes a new tag, whereas Minecraft hands out cached tags for -128 to 1024.
     */
    public static LongTag m_128882_(long value) { return new LongTag(value); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 4; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value + "L"; }
    @Override public void write(DataOutput output) throws IOException { output.writeLong(value); }
}
