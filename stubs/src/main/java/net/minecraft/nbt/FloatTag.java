// Stand-in of Minecraft's net.minecraft.nbt.FloatTag: an NBT float value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    /**
     * Always makes a new tag, whereas Minecraft reuses one cached tag for 0.0f.
     */
    public static FloatTag m_128566_(float value) { return new FloatTag(value); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return 5; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value + "f"; }
    @Override public void write(DataOutput output) throws IOException { output.writeFloat(value); }
}
