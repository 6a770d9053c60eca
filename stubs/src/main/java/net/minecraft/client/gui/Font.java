// Stand-in of Minecraft's net.minecraft.client.gui.Font: text measured as 6 pixels a character.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }

    /** plainSubstrByWidth: the longest start of the text that fits. */
    public String m_92834_(String text, int width) {
        int chars = Math.max(0, Math.min(text.length(), width / CHAR_WIDTH));
        return text.substring(0, chars);
    }
}
