// Stand-in of Minecraft's net.minecraft.world.entity.MobSpawnType.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, COMMAND, MOB_SUMMONED, SPAWN_EGG, EVENT
}
