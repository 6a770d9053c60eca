/*
 * Declares the three cycler key mappings, with default codes 261, 260 and 46 under the jjck
 * category, and registers them on the mod bus when RegisterKeyMappingsEvent fires. The fields are
 * public and static so CyclerKeyInputHandler polls the same instances that were registered.
 */
package com.lanlaza.cursedkeys.client;

import com.lanlaza.cursedkeys.CursedKeysMod;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = CursedKeysMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CyclerKeyMappings {
	public static final KeyMapping OPEN_CYCLER_KEY = new KeyMapping(
			"key.jjck.open_cycler",
			261,
			"key.categories.jjck");

	public static final KeyMapping BATTLE_MODE_KEY = new KeyMapping(
			"key.jjck.battle_mode",
			260,
			"key.categories.jjck");
	public static final KeyMapping DEFAULT_MODE_KEY = new KeyMapping(
			"key.jjck.default_mode",
			46,
			"key.categories.jjck");

	/**
	 * A mapping left out of this event is never registered with the game, so it would not show in
	 * the controls list.
	 */
	@SubscribeEvent
	public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
		event.register(OPEN_CYCLER_KEY);
		event.register(BATTLE_MODE_KEY);
		event.register(DEFAULT_MODE_KEY);
	}
}
