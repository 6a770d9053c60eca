/*
 * Polls the three cycler key mappings at the end phase of each client tick, only while f_91080_ is
 * null and a local player exists. Each loop runs its action once for every true result from
 * m_90859_, so a mode toggle can run more than once within one tick, and an open request can be
 * sent more than once.
 */
package com.lanlaza.cursedkeys.client;

import com.lanlaza.cursedkeys.CursedKeysMod;
import com.lanlaza.cursedkeys.network.CursedKeysNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = CursedKeysMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CyclerKeyInputHandler {
	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91080_ != null)
			return;
		LocalPlayer player = minecraft.f_91074_;
		if (player == null)
			return;
		while (CyclerKeyMappings.BATTLE_MODE_KEY.m_90859_()) {
			CyclerMouseModeState.toggleBattleMode(player);
		}
		while (CyclerKeyMappings.DEFAULT_MODE_KEY.m_90859_()) {
			CyclerMouseModeState.toggleDefaultMode(player);
		}
		while (CyclerKeyMappings.OPEN_CYCLER_KEY.m_90859_()) {
			CursedKeysNetwork.requestCyclerOpen();
		}
	}
}
