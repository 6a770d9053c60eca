// Stand-in of Minecraft's net.minecraft.nbt.ByteTag: an NBT byte value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    /**
     * Always makes a new tag; the game's valueOf hands out cached shared instances.
     */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 1; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value + "b"; }
    @Override public void write(DataOutput output) throws IOException { output.writeByte(value); }
}
