// Stand-in of Minecraft's net.minecraft.network.chat.MutableComponent: text with a style colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.IllegalFormatException;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private ChatFormatting color;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public ChatFormatting getColor() { return color; }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        // Any formatting is stored as the colour here, bold and the like included. Minecraft
        // applies non-colour formattings as style flags.
        this.color = formatting;
        return this;
    }

    @Override
    public String getString() {
        if (literal != null) {
            return literal;
        }
        String pattern = Language.translate(key);
        if (!Language.has(key)) {
            return key;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(pattern, resolved);
        } catch (IllegalFormatException exception) {
            return pattern;
        }
    }

    @Override
    public String toString() { return getString(); }
}
