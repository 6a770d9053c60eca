// Stand-in of Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player; its
// messages go to the client's chat and action bar.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public boolean m_7578_() { return true; }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Minecraft.m_91087_().gui().display(message, actionBar);
    }
}
