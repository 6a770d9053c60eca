// Stand-in of Minecraft's net.minecraft.nbt.IntTag: an NBT int value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * Always makes a new tag, whereas Minecraft hands out cached tags for -128 to 1024.
     */
    public static IntTag m_128679_(int value) { return new IntTag(value); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 3; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value + ""; }
    @Override public void write(DataOutput output) throws IOException { output.writeInt(value); }
}
