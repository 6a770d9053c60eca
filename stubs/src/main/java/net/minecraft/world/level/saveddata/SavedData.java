// Stand-in of Minecraft's net.minecraft.world.level.saveddata.SavedData: per-world data that is
// marked dirty when it changes.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** save */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() { this.dirty = true; }
}
