// Stand-in of Minecraft's net.minecraft.nbt.TagParser: reads SNBT text such as
// {skill:718.0d,Owner:"abc",Items:[1,2],flag:1b,enabled:true} into NBT tags.
package net.minecraft.nbt;

public final class TagParser {
    private final String text;
    private int cursor;

    private TagParser(String text) {
        this.text = text;
    }

    /** parseTag */
    public static CompoundTag m_129359_(String text) {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        parser.skipSpaces();
        if (!(tag instanceof CompoundTag compound) || parser.cursor != text.length()) {
            throw new IllegalArgumentException("Expected one compound tag: " + text);
        }
        return compound;
    }

    private void skipSpaces() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) {
            cursor++;
        }
    }

    private char peek() {
        skipSpaces();
        if (cursor >= text.length()) {
            throw new IllegalArgumentException("Unexpected end of " + text);
        }
        return text.charAt(cursor);
    }

    private void expect(char expected) {
        if (peek() != expected) {
            throw new IllegalArgumentException("Expected '" + expected + "' at " + cursor + " in " + text);
        }
        cursor++;
    }

    private Tag value() {
        char first = peek();
        if (first == '{') {
            cursor++;
            CompoundTag compound = new CompoundTag();
            if (peek() != '}') {
                do {
                    String key = peek() == '"' || peek() == '\'' ? quoted() : word("._+-");
                    expect(':');
                    compound.m_128365_(key, value());
                } while (comma());
            }
            expect('}');
            return compound;
        }
        // Typed arrays such as [I;1,2], which Minecraft parses, fail here.
        if (first == '[') {
            cursor++;
            ListTag list = new ListTag();
            if (peek() != ']') {
                do {
                    list.add(value());
                } while (comma());
            }
            expect(']');
            return list;
        }
        if (first == '"' || first == '\'') {
            return StringTag.m_129297_(quoted());
        }
        // Unquoted values may hold ':' here, but Minecraft's reader rejects it, so an id like
        // minecraft:stone must be quoted there.
        return scalar(word("._+-:"));
    }

    private boolean comma() {
        if (peek() == ',') {
            cursor++;
            return true;
        }
        return false;
    }

    private String quoted() {
        char quote = peek();
        cursor++;
        StringBuilder out = new StringBuilder();
        while (text.charAt(cursor) != quote) {
            char c = text.charAt(cursor++);
            // Any escaped character is taken as itself. Minecraft accepts only an escaped
            // backslash or an escaped closing quote.
            out.append(c == '\\' ? text.charAt(cursor++) : c);
        }
        cursor++;
        return out.toString();
    }

    /** Letters, digits and the given characters (values may hold ':', as in ids; keys may not). */
    private String word(String others) {
        skipSpaces();
        int start = cursor;
        while (cursor < text.length() && (Character.isLetterOrDigit(text.charAt(cursor)) || others.indexOf(text.charAt(cursor)) >= 0)) {
            cursor++;
        }
        if (start == cursor) {
            throw new IllegalArgumentException("Expected a value at " + cursor + " in " + text);
        }
        return text.substring(start, cursor);
    }

    private static Tag scalar(String word) {
        if (word.equals("true") || word.equals("false")) {
            return ByteTag.m_128266_((byte) (word.equals("true") ? 1 : 0));
        }
        try {
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String number = word.substring(0, word.length() - 1);
            // No 's' suffix for shorts: 5s stays the string "5s", where Minecraft gives a
            // ShortTag.
            switch (suffix) {
                case 'b': return ByteTag.m_128266_(Byte.parseByte(number));
                case 'l': return LongTag.m_128882_(Long.parseLong(number));
                case 'f': return FloatTag.m_128566_(Float.parseFloat(number));
                case 'd': return DoubleTag.m_128500_(Double.parseDouble(number));
                default:
                    return word.contains(".") ? DoubleTag.m_128500_(Double.parseDouble(word)) : IntTag.m_128679_(Integer.parseInt(word));
            }
        } catch (NumberFormatException notANumber) {
            return StringTag.m_129297_(word);
        }
    }
}
