// Stand-in of Minecraft's net.minecraft.network.FriendlyByteBuf: a byte buffer that packets are
// really written into and read back from (ints, booleans, UTF-8 strings, NBT).
package net.minecraft.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Each instance either writes or reads, and the other stream is null. Minecraft's buffer wraps one
 * Netty ByteBuf that does both.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes;
    private final DataOutputStream output;
    private final DataInputStream input;

    /** A buffer to write into. */
    public FriendlyByteBuf() {
        this.bytes = new ByteArrayOutputStream();
        this.output = new DataOutputStream(bytes);
        this.input = null;
    }

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] data) {
        this.bytes = null;
        this.output = null;
        this.input = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] toByteArray() { return bytes.toByteArray(); }

    private interface Write { void run() throws IOException; }
    private interface Read<T> { T run() throws IOException; }

    private FriendlyByteBuf write(Write write) {
        try {
            write.run();
            return this;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private <T> T read(Read<T> read) {
        try {
            return read.run();
        } catch (IOException exception) {
            // Every IOException becomes this exception, including an unknown tag type from
            // Tag.read, which mirrors how Netty reports a read past the end.
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
    }

    public FriendlyByteBuf writeInt(int value) { return write(() -> output.writeInt(value)); }
    public FriendlyByteBuf writeBoolean(boolean value) { return write(() -> output.writeBoolean(value)); }
    public int readInt() { return read(input::readInt); }
    public boolean readBoolean() { return read(input::readBoolean); }
    public boolean isReadable() { return read(input::available) > 0; }

    /** writeUtf: length-prefixed UTF-8. */
    public FriendlyByteBuf m_130070_(String text) {
        // The length prefix is a 4-byte int here. Minecraft writes a VarInt and rejects text over
        // 32767 characters.
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        return write(() -> {
            output.writeInt(utf8.length);
            output.write(utf8);
        });
    }

    /** readUtf */
    public String m_130277_() {
        return read(() -> {
            byte[] utf8 = new byte[input.readInt()];
            input.readFully(utf8);
            return new String(utf8, StandardCharsets.UTF_8);
        });
    }

    /** writeNbt: a null tag is written as the end marker. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        return write(() -> {
            if (tag == null) {
                output.writeByte(0);
            } else {
                output.writeByte(Tag.TAG_COMPOUND);
                tag.write(output);
            }
        });
    }

    /** readNbt */
    public CompoundTag m_130260_() {
        return read(() -> {
            byte type = input.readByte();
            return type == 0 ? null : (CompoundTag) Tag.read(type, input);
        });
    }
}
