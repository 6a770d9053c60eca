// Stand-in of Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode: the pick range.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    private boolean creative;

    public void setCreative(boolean creative) { this.creative = creative; }

    /** getPickRange */
    public float m_105286_() { return creative ? 5.0F : 4.5F; }
}
