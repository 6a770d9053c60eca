// Stand-in of Minecraft's net.minecraft.ChatFormatting: text colours.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, YELLOW, GRAY, WHITE, AQUA, GOLD, DARK_RED, DARK_PURPLE, LIGHT_PURPLE
}
