// Stand-in of Minecraft's net.minecraft.nbt.ListTag: an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public byte m_129965_() { return type; }

    /** The first element sets the list's type. */
    private void typeFrom(Tag tag) {
        // Unlike Minecraft's ListTag, which throws UnsupportedOperationException when a tag of
        // another type is added or set, this stub accepts any tag after the first.
        if (type == 0) {
            type = tag.m_7060_();
        }
    }

    @Override
    public void add(int index, Tag tag) {
        typeFrom(tag);
        list.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        typeFrom(tag);
        return list.set(index, tag);
    }

    @Override public Tag remove(int index) { Tag removed = list.remove(index); if (list.isEmpty()) type = 0; return removed; }
    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }

    @Override public byte m_7060_() { return TAG_LIST; }

    @Override
    public Tag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    @Override public String m_7916_() { return toString(); }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? 0 : type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public String toString() {
        return list.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
