// Stand-in of Minecraft's net.minecraft.nbt.Tag: one typed NBT value that copies deeply and writes
// itself to bytes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    int TAG_ANY_NUMERIC = 99;

    /** Type id. */
    byte m_7060_();

    /** Deep copy. */
    Tag m_6426_();

    /** Value as a string (the plain text of a StringTag, SNBT otherwise). */
    String m_7916_();

    void write(DataOutput output) throws IOException;

    /**
     * Types 0, 2, 7, 11 and 12, which Minecraft reads, throw IOException here. Minecraft's depth
     * and size limits are not applied either, so deeply nested or very large input is not
     * rejected.
     */
    static Tag read(byte type, DataInput input) throws IOException {
        switch (type) {
            case TAG_BYTE: return ByteTag.m_128266_(input.readByte());
            case TAG_INT: return IntTag.m_128679_(input.readInt());
            case TAG_LONG: return LongTag.m_128882_(input.readLong());
            case TAG_FLOAT: return FloatTag.m_128566_(input.readFloat());
            case TAG_DOUBLE: return DoubleTag.m_128500_(input.readDouble());
            case TAG_STRING: return StringTag.m_129297_(input.readUTF());
            case TAG_LIST: {
                byte elementType = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(read(elementType, input));
                }
                return list;
            }
            case TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = input.readByte()) != 0) {
                    String key = input.readUTF();
                    compound.m_128365_(key, read(entryType, input));
                }
                return compound;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
