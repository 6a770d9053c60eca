/*
 * Copies a fixed set of numbered technique values from a server-sent compound tag into the local
 * player's persistent data, overwriting the entry stored under each key. It does nothing when no
 * local player exists or when the tag is null.
 */
package com.lanlaza.cursedkeys.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TenShadowsStateClientHandler {
    public static final int[] STATE_NUMBERS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14};

    private TenShadowsStateClientHandler() {
    }

    public static void handle(CompoundTag states) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || states == null) {
            return;
        }

        CompoundTag playerData = player.getPersistentData();
        for (int techniqueNumber : STATE_NUMBERS) {
            // The same key names are used in both the incoming tag and the player data.
            String key = "TenShadowsTechnique" + techniqueNumber;
            playerData.m_128347_(key, states.m_128459_(key));
        }
    }
}
