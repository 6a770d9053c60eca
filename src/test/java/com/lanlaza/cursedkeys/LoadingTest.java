/*
 * Starts a world with no add-ons and checks what the mod registers once loaded: the cooldown mob
 * effect, three sounds, the jjck:main network channel and its message count, the event handlers on
 * the Forge bus, the key mappings on the mod bus with their default codes, and the mixins. For the
 * mixins it reads the names listed in jjck.mixins.json and finds each one's targets in its class
 * file with ASM. It then loads those targets so the agent can apply the mixins, and compares the
 * set of applied mixins with the listed set.
 */
package com.lanlaza.cursedkeys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlaza.cursedkeys.client.CyclerClientState;
import com.lanlaza.cursedkeys.client.CyclerKeyInputHandler;
import com.lanlaza.cursedkeys.client.CyclerKeyMappings;
import com.lanlaza.cursedkeys.client.CyclerMoveHotkeyInputHandler;
import com.lanlaza.cursedkeys.compat.AgitoHealthHandler;
import com.lanlaza.cursedkeys.compat.CompletePhysicalGiftRegenerationHandler;
import com.lanlaza.cursedkeys.compat.GetoSpiritCategoryHandler;
import com.lanlaza.cursedkeys.compat.MasakadoCursedSpiritGetoCompatibilityHandler;
import com.lanlaza.cursedkeys.cooldown.DomainCooldownWatcher;
import com.lanlaza.cursedkeys.cooldown.GlobalTechniqueCooldownEffect;
import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;
import com.lanlaza.cursedkeys.cycler.SharedTechniqueMoveHandler;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import stubs.launcher.ModLoader;
import stubs.launcher.agent.MixinAgent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

class LoadingTest {
    @Test
    void modLoadsAsTheGameLoadsIt() {
        // The try-with-resources stops the game through close() even when an assertion throws.
        try (GameSession session = GameSession.start()) {
            // instanceof is false on a null lookup result, so a missing registration fails here as
            // well as one of another class.
            assertTrue(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("jjck", "global_technique_cooldown")) instanceof GlobalTechniqueCooldownEffect);
            for (String sound : new String[] {"cursed_click", "cursed_drag", "cursed_reset"}) {
                // The sound name is the failure message, so a failing run names the missing sound.
                assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jjck", sound)), sound);
            }
            // orElseThrow fails the test when no channel named jjck:main was registered.
            SimpleChannel channel = NetworkRegistry.channels().stream()
                    .filter(c -> c.getName().equals(new ResourceLocation("jjck", "main"))).findFirst().orElseThrow();
            // Each message type registered on the channel counts here, and seven are expected.
            assertEquals(7, channel.messageTypes().size());
            // The handlers CursedKeysMod registers and the @Mod.EventBusSubscriber classes, on their buses.
            BusBuilder forgeBus = (BusBuilder) MinecraftForge.EVENT_BUS;
            for (Class<?> handler : List.of(AgitoHealthHandler.class, CompletePhysicalGiftRegenerationHandler.class,
                    DomainCooldownWatcher.class, TechniqueCooldownService.class, MasakadoCursedSpiritGetoCompatibilityHandler.class,
                    GetoSpiritCategoryHandler.class, CyclerKeyInputHandler.class, CyclerClientState.class,
                    CyclerMoveHotkeyInputHandler.class, SharedTechniqueMoveHandler.class)) {
                // The handler's class name is the failure message, so a failure names the handler
                // that is not registered.
                assertTrue(forgeBus.isRegistered(handler), handler.getName());
            }
            // CyclerKeyMappings is expected on the mod's own bus, not on the Forge bus checked
            // above.
            assertTrue(((BusBuilder) ModLoader.loadMods().get("jjck").modBus()).isRegistered(CyclerKeyMappings.class));
            // Collectors.toMap throws IllegalStateException if two mappings give the same key, so
            // duplicates fail here too.
            Map<String, Integer> keys = ModLoader.keyMappings().stream()
                    .collect(Collectors.toMap(KeyMapping::m_90860_, KeyMapping::defaultKeyCode));
            // These are the default codes the other tests press: 261 opens the editor, and 260 and
            // 46 switch the battle and default modes.
            assertEquals(261, keys.get("key.jjck.open_cycler"));
            assertEquals(260, keys.get("key.jjck.battle_mode"));
            assertEquals(46, keys.get("key.jjck.default_mode"));
            // Every mixin of the config is applied to its target once the target is loaded.
            Set<String> listed = new TreeSet<>();
            // Both sets are sorted, so a mismatch prints the two lists in the same order.
            Set<String> applied = new TreeSet<>();
            JsonObject config = JsonParser.parseReader(new InputStreamReader(
                    ClassLoader.getSystemResourceAsStream("jjck.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            for (String side : new String[] {"mixins", "client"}) {
                // Config entries are relative to the com.lanlaza.cursedkeys.mixin package, so the
                // prefix gives the class names that appliedMixins is compared with.
                config.getAsJsonArray(side).forEach(name -> listed.add("com.lanlaza.cursedkeys.mixin." + name.getAsString()));
            }
            for (String mixin : listed) {
                // Loading a target class is what lets the agent apply the mixins aimed at it;
                // targets come back in slash form and are turned into dotted names for
                // Class.forName.
                mixinTargets(mixin).forEach(target -> classOf(target.replace('/', '.')));
            }
            // Failures are checked before the set comparison, so a failed application shows its
            // map entry instead of only a missing name.
            assertEquals(Map.of(), MixinAgent.failures());
            applied.addAll(MixinAgent.appliedMixins());
            // Equal sets mean each listed mixin was applied and no mixin outside the config was.
            assertEquals(listed, applied);
        }
    }

    /** The targets named by a mixin's @Mixin annotation, read from its class file. */
    private static List<String> mixinTargets(String mixin) {
        List<String> targets = new ArrayList<>();
        // The class file is found on the classpath by turning the dotted mixin name into its
        // .class path.
        try (InputStream input = ClassLoader.getSystemResourceAsStream(mixin.replace('.', '/') + ".class")) {
            // SKIP_CODE skips method bodies, since only the class annotations are read.
            new ClassReader(input).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    // Returning null skips every annotation except @Mixin.
                    return !descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String unused, Object value) {
                                    // Class literals arrive as ASM Types and string targets as
                                    // dotted names; both are stored in slash form so the caller
                                    // handles one form.
                                    targets.add(value instanceof Type type ? type.getInternalName() : ((String) value).replace('.', '/'));
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException exception) {
            // An unreadable class file fails the test instead of being skipped.
            throw new AssertionError(exception);
        }
        return targets;
    }

    /**
     * Class.forName loads and initializes the class; a missing target becomes a test failure
     * rather than a checked exception.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw new AssertionError(exception);
        }
    }
}
