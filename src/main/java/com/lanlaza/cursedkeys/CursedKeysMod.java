/*
 * Bootstraps the mod under the id in MODID. The constructor hooks the mod's mob effects and sounds
 * onto the mod event bus, sets up networking, then subscribes a fixed list of compatibility
 * handler classes to the Forge event bus. Because classes rather than instances are registered,
 * only their static @SubscribeEvent methods are wired. All of this runs once, when the mod loader
 * constructs this class.
 */
package com.lanlaza.cursedkeys;

import com.lanlaza.cursedkeys.compat.AgitoHealthHandler;
import com.lanlaza.cursedkeys.compat.ChimeraShadowGardenShikigamiStateHandler;
import com.lanlaza.cursedkeys.compat.CompletePhysicalGiftRegenerationHandler;
import com.lanlaza.cursedkeys.compat.DirectShikigamiLowHealthWarningHandler;
import com.lanlaza.cursedkeys.compat.Gt2OkkotsuRingGrantCompatibilityHandler;
import com.lanlaza.cursedkeys.compat.JjhbCopiedTechniquePermanentOwnerHandler;
import com.lanlaza.cursedkeys.compat.JjhbRikaCompatibilityHandler;
import com.lanlaza.cursedkeys.compat.JjshShinjukuMahoragaOwnerHandler;
import com.lanlaza.cursedkeys.compat.KashimoThunderStunHandler;
import com.lanlaza.cursedkeys.compat.NaoyaTopSpeedPunchHandler;
import com.lanlaza.cursedkeys.compat.RingOkkotsuTenShadowsCompatibilityHandler;
import com.lanlaza.cursedkeys.compat.TenShadowsShiftFormCompatibilityHandler;
import com.lanlaza.cursedkeys.init.CursedKeysMobEffects;
import com.lanlaza.cursedkeys.init.CursedKeysSounds;
import com.lanlaza.cursedkeys.network.CursedKeysNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(CursedKeysMod.MODID)
public final class CursedKeysMod {
	public static final String MODID = "jjck";

	public CursedKeysMod() {
		// Taken from the loading context while the mod is being constructed, so the effect and
		// sound holders can attach to the mod bus; networking below takes no bus argument.
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
		CursedKeysMobEffects.register(modBus);
		CursedKeysSounds.register(modBus);
		CursedKeysNetwork.register();
		MinecraftForge.EVENT_BUS.register(ChimeraShadowGardenShikigamiStateHandler.class);
		MinecraftForge.EVENT_BUS.register(CompletePhysicalGiftRegenerationHandler.class);
		MinecraftForge.EVENT_BUS.register(AgitoHealthHandler.class);
		MinecraftForge.EVENT_BUS.register(DirectShikigamiLowHealthWarningHandler.class);
		MinecraftForge.EVENT_BUS.register(Gt2OkkotsuRingGrantCompatibilityHandler.class);
		MinecraftForge.EVENT_BUS.register(JjhbRikaCompatibilityHandler.class);
		MinecraftForge.EVENT_BUS.register(JjhbCopiedTechniquePermanentOwnerHandler.class);
		MinecraftForge.EVENT_BUS.register(JjshShinjukuMahoragaOwnerHandler.class);
		MinecraftForge.EVENT_BUS.register(KashimoThunderStunHandler.class);
		MinecraftForge.EVENT_BUS.register(NaoyaTopSpeedPunchHandler.class);
		MinecraftForge.EVENT_BUS.register(RingOkkotsuTenShadowsCompatibilityHandler.class);
		MinecraftForge.EVENT_BUS.register(TenShadowsShiftFormCompatibilityHandler.class);
	}
}
