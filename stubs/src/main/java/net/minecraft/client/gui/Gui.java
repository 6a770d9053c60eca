// Stand-in of Minecraft's net.minecraft.client.gui.Gui: the chat and action bar lines that the
// player has been shown.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import java.util.ArrayList;
import java.util.List;

public class Gui {
    private final List<String> shown = new ArrayList<>();

    public void display(Component message, boolean actionBar) {
        String color = message instanceof MutableComponent m && m.getColor() != null ? " (" + m.getColor().name().toLowerCase() + ")" : "";
        shown.add((actionBar ? "[action bar] " : "[chat] ") + message.getString() + color);
    }

    /** Lines shown since the last call. */
    public List<String> drain() {
        List<String> copy = List.copyOf(shown);
        shown.clear();
        return copy;
    }
}
