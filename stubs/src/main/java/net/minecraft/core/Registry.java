// Stand-in of Minecraft's net.minecraft.core.Registry, used here only as a type marker for keys.
package net.minecraft.core;

public interface Registry<T> {
}
