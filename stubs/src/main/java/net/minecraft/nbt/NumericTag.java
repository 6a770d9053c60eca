// Stand-in of Minecraft's net.minecraft.nbt.NumericTag: a number tag readable as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number number();

    /**
     * These conversions truncate toward zero, whereas Minecraft's DoubleTag and FloatTag floor, so
     * -1.5 gives -1 here and -2 there.
     */
    public long m_7046_() { return number().longValue(); }
    public int m_7047_() { return number().intValue(); }
    public byte m_7063_() { return number().byteValue(); }
    public double m_7061_() { return number().doubleValue(); }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((NumericTag) other).number().equals(number());
    }

    @Override
    public int hashCode() { return number().hashCode(); }

    @Override
    public String toString() { return m_7916_(); }
}
