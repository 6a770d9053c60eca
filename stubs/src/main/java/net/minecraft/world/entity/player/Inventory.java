// Stand-in of Minecraft's net.minecraft.world.entity.player.Inventory: 36 slots of item stacks, the
// first nine the hotbar, one of them selected (held in the main hand).
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

import java.util.Arrays;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    /** selected: the hotbar slot held */
    public int f_35977_;

    public Inventory() {
        Arrays.fill(items, ItemStack.f_41583_);
    }

    /** getContainerSize */
    public int m_6643_() { return items.length; }

    /** getItem */
    public ItemStack m_8020_(int slot) { return items[slot]; }

    /** add: into the first empty slot; false when full. */
    public boolean m_36054_(ItemStack stack) {
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot].m_41619_()) {
                items[slot] = stack;
                return true;
            }
        }
        return false;
    }
}
