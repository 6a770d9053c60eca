// Stand-in of Minecraft's net.minecraft.world.level.saveddata.SavedData: per-world data saved to NBT
// when marked dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** save */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty */
    public void m_77762_() { this.dirty = true; }

    public boolean m_77764_() { return dirty; }

    public void setClean() { this.dirty = false; }
}
