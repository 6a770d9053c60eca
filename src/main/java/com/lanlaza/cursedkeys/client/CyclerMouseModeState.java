/*
 * Holds two client-side mode flags that decide whether left and right mouse clicks may fire move
 * hotkeys. Turning either mode on turns the other off, but both can be off at once; default mode
 * starts on. Each toggle reports the new state in the player's chat. The flags live in static
 * fields that nothing in this class resets on logout.
 */
package com.lanlaza.cursedkeys.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class CyclerMouseModeState {
	private static boolean battleMode;
	private static boolean defaultMode = true;

	private CyclerMouseModeState() {
	}

	public static void toggleBattleMode(LocalPlayer player) {
		battleMode = !battleMode;
		if (battleMode)
			defaultMode = false;
		sendChat(player, "battle mod " + (battleMode ? "On" : "OFF"));
	}

	public static void toggleDefaultMode(LocalPlayer player) {
		defaultMode = !defaultMode;
		if (defaultMode)
			battleMode = false;
		sendChat(player, "default mod " + (defaultMode ? "on" : "off"));
	}

	// Left/right clicks only trigger hotkeys in battle mode, or in default mode when not aiming at a block
	public static boolean shouldHandleMouseHotkey(int button, LocalPlayer player, Minecraft minecraft) {
		// Buttons other than 0 and 1 always pass, whatever the modes; with both modes off, clicks
		// on 0 and 1 never trigger hotkeys.
		if (!isVanillaMouseButton(button))
			return true;
		if (battleMode)
			return true;
		if (defaultMode)
			return !isLookingAtBlock(player, minecraft);
		return false;
	}

	private static boolean isVanillaMouseButton(int button) {
		return button == 0 || button == 1;
	}

	private static boolean isLookingAtBlock(LocalPlayer player, Minecraft minecraft) {
		// Uses the reach reported by f_91072_, or 4.5 when it is null, so the block test matches
		// the distance at which a click would reach a block.
		double reach = minecraft.f_91072_ != null ? minecraft.f_91072_.m_105286_() : 4.5D;
		HitResult result = player.m_19907_(reach, 1.0F, false);
		return result != null && result.m_6662_() == HitResult.Type.BLOCK && result instanceof BlockHitResult;
	}

	private static void sendChat(LocalPlayer player, String message) {
		if (player != null)
			player.m_5661_(Component.m_237113_(message), false);
	}
}
