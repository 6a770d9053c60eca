// Stand-in of Minecraft's net.minecraft.client.KeyMapping: a named binding with a queue of presses
// (consumeClick takes one) and a held state; the game routes key codes to the mappings bound to them.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int defaultKey;
    private final String category;
    private int key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
        this.key = defaultKey;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** getName */
    public String m_90860_() { return name; }

    public int defaultKeyCode() { return defaultKey; }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** setDown */
    public void m_7249_(boolean down) { this.isDown = down; }

    /** click: a press of this code queues a click on every mapping bound to it. */
    public static void m_90835_(int code) {
        for (KeyMapping mapping : bound(code)) {
            mapping.clickCount++;
        }
    }

    /** set: the held state of every mapping bound to the code. */
    public static void m_90837_(int code, boolean down) {
        for (KeyMapping mapping : bound(code)) {
            mapping.m_7249_(down);
        }
    }

    /** releaseAll: nothing held and no press queued. */
    public static void m_90847_() {
        synchronized (ALL) {
            ALL.forEach(mapping -> {
                mapping.clickCount = 0;
                mapping.m_7249_(false);
            });
        }
    }

    private static List<KeyMapping> bound(int code) {
        synchronized (ALL) {
            return ALL.stream().filter(mapping -> mapping.key == code).toList();
        }
    }
}
