// Stand-in of Minecraft's net.minecraft.world.entity.EntityDimensions: an entity's box size.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height) {
    /** makeBoundingBox at the feet position */
    public AABB m_20384_(double x, double y, double z) {
        double half = width / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
