package com.lanlaza.cursedkeys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.compat.AgitoHealthHandler;
import com.lanlaza.cursedkeys.compat.CompletePhysicalGiftRegenerationHandler;
import com.lanlaza.cursedkeys.cooldown.GlobalTechniqueCooldownEffect;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.OCoolTimeProcedure;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import stubs.launcher.Game;
import stubs.launcher.ModLoader;

import java.util.Map;
import java.util.stream.Collectors;

class LoadingTest {
    @Test
    void modLoadsAsTheGameLoadsIt() {
        Game game = Game.start();
        assertTrue(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jjck", "global_technique_cooldown")) instanceof GlobalTechniqueCooldownEffect);
        for (String sound : new String[] {"cursed_click", "cursed_drag", "cursed_reset"}) {
            assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jjck", sound)), sound);
        }
        SimpleChannel channel = NetworkRegistry.channels().stream()
                .filter(c -> c.getName().equals(new ResourceLocation("jjck", "main"))).findFirst().orElseThrow();
        assertEquals(7, channel.messageTypes().size());
        BusBuilder forgeBus = (BusBuilder) MinecraftForge.EVENT_BUS;
        assertTrue(forgeBus.isRegistered(AgitoHealthHandler.class));
        assertTrue(forgeBus.isRegistered(CompletePhysicalGiftRegenerationHandler.class));
        Map<String, ModLoader.LoadedMod> mods = ModLoader.loadMods();
        for (ModLoader.Subscriber subscriber : ModLoader.subscribers()) {
            if (!subscriber.modId().equals("jjck")) {
                continue;
            }
            BusBuilder bus = (BusBuilder) (subscriber.modBus() ? mods.get("jjck").modBus() : MinecraftForge.EVENT_BUS);
            assertTrue(bus.isRegistered(classOf(subscriber.className())), subscriber.className());
        }
        Map<String, Integer> keys = ModLoader.keyMappings().stream()
                .collect(Collectors.toMap(KeyMapping::m_90860_, KeyMapping::defaultKeyCode));
        assertEquals(261, keys.get("key.jjck.open_cycler"));
        assertEquals(260, keys.get("key.jjck.battle_mode"));
        assertEquals(46, keys.get("key.jjck.default_mode"));
        // A client mixin acts: the host's HUD cooldown shows seconds rounded up (29 ticks -> "2")
        // instead of the host's whole seconds ("1").
        game.player().m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 30));
        game.tick();
        assertEquals("2", OCoolTimeProcedure.execute(game.localPlayer()));
        game.stop();
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw new AssertionError(exception);
        }
    }
}
