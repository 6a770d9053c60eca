// Stand-in of Minecraft's net.minecraft.client.gui.GuiGraphics: nothing is rendered; each draw call
// is recorded (text with its position, textures). A texture that the resources lack, or whose
// PNG size differs from the size drawn, is recorded as such, as the game would show it broken.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.ClasspathResources;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {
    }

    private final List<Text> texts = new ArrayList<>();
    private final List<String> textures = new ArrayList<>();

    public List<Text> texts() { return texts; }
    public List<String> textures() { return textures; }

    /** fill */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) { }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, int u, int v, int uWidth, int vHeight,
            int textureWidth, int textureHeight) {
        textures.add(checkTexture(texture, textureWidth, textureHeight));
    }

    /** drawString(font, text, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y, color));
        return x + font.m_92895_(text);
    }

    /** drawCenteredString */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        texts.add(new Text(text, x - font.m_92895_(text) / 2, y, color));
    }

    /** renderTooltip(font, component, x, y) */
    public void m_280557_(Font font, Component text, int x, int y) {
        texts.add(new Text("[tooltip] " + text.getString(), x, y, 0xFFFFFFFF));
    }

    /** renderComponentTooltip(font, lines, image, x, y) */
    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            texts.add(new Text("[tooltip] " + lines.get(i).getString(), x, y + i * font.f_92710_, 0xFFFFFFFF));
        }
    }

    private static String checkTexture(ResourceLocation texture, int width, int height) {
        String path = "assets/" + texture.m_135827_() + "/" + texture.m_135815_();
        try (InputStream input = ClasspathResources.open(path)) {
            DataInputStream data = new DataInputStream(input);
            data.skipBytes(16);
            int pngWidth = data.readInt();
            int pngHeight = data.readInt();
            if (pngWidth != width || pngHeight != height) {
                return texture + " (size " + pngWidth + "x" + pngHeight + ", drawn as " + width + "x" + height + ")";
            }
            return texture.toString();
        } catch (IOException missing) {
            return "missing texture " + texture;
        }
    }
}
