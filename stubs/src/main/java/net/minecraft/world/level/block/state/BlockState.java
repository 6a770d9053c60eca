// Stand-in of Minecraft's net.minecraft.world.level.block.state.BlockState: here only air or a
// full solid block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;

/**
 * Every face of a solid state counts as sturdy here; Minecraft checks the shape of each face.
 */
public final class BlockState {
    public static final BlockState AIR = new BlockState("air", false);
    public static final BlockState STONE = new BlockState("stone", true);

    private final String name;
    private final boolean solid;

    private BlockState(String name, boolean solid) {
        this.name = name;
        this.solid = solid;
    }

    public boolean isSolid() { return solid; }

    /** isFaceSturdy */
    public boolean m_60783_(LevelAccessor level, BlockPos pos, Direction face) { return solid; }

    @Override
    public String toString() { return name; }
}
