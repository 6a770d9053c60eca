// Stand-in of Minecraft's net.minecraft.core.BlockPos: integer block coordinates.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** containing(Position) */
    public static BlockPos m_274446_(Vec3 position) {
        return new BlockPos((int) Math.floor(position.f_82479_), (int) Math.floor(position.f_82480_), (int) Math.floor(position.f_82481_));
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }

    /** below */
    public BlockPos m_7495_() { return new BlockPos(x, y - 1, z); }

    @Override public boolean equals(Object other) { return other instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }
    /**
     * Multiplies y and z in another order than the game's Vec3i hash, so hash values differ.
     */
    @Override public int hashCode() { return (y * 31 + z) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
