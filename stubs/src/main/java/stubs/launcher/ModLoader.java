// Stand-in of Forge's mod loading: finds each mod by its META-INF/mods.toml, constructs its @Mod
// class with its own mod event bus, registers every @Mod.EventBusSubscriber class of a loaded mod on
// the bus and side it names, then fires the registry events and the key mapping event on the mod
// buses. Game.start chooses the add-ons present for each world with setLoaded.
package stubs.launcher;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final String MOD = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER = Type.getDescriptor(Mod.EventBusSubscriber.class);

    /** A mod that was loaded: its id, the constructed @Mod object and its mod event bus. */
    public record LoadedMod(String id, Object instance, IEventBus modBus) {
    }

    /** One class annotated @Mod.EventBusSubscriber, as read from its class file. */
    public record Subscriber(String className, String modId, boolean modBus, List<Dist> sides) {
    }

    private static Map<String, LoadedMod> loaded;
    private static final List<Subscriber> SUBSCRIBERS = new ArrayList<>();

    private ModLoader() {
    }

    public static synchronized Map<String, LoadedMod> loadMods() {
        if (loaded != null) {
            return loaded;
        }
        // The side is fixed to CLIENT in this stub, so only client-side subscribers are ever
        // registered; Forge takes the side from the distribution actually running, which is
        // DEDICATED_SERVER on a dedicated server.
        DistExecutor.setSide(Dist.CLIENT);
        Map<String, LoadedMod> mods = new LinkedHashMap<>();
        try {
            for (URL toml : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml"))) {
                String text;
                try (InputStream input = toml.openStream()) {
                    text = new String(input.readAllBytes(), StandardCharsets.UTF_8);
                }
                List<String> modIds = new ArrayList<>();
                for (String section : text.split("\\[\\[")) {
                    Matcher matcher = MOD_ID.matcher(section);
                    if (section.startsWith("mods]]") && matcher.find()) {
                        modIds.add(matcher.group(1));
                    }
                }
                if (modIds.isEmpty()) {
                    continue;
                }
                List<ClassInfo> classes = scan(toml);
                for (String modId : modIds) {
                    ModList.get().setLoaded(modId, true);
                    IEventBus modBus = BusBuilder.builder();
                    Object instance = null;
                    for (ClassInfo info : classes) {
                        if (modId.equals(info.modValue)) {
                            FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(modBus));
                            try {
                                instance = Class.forName(info.name).getConstructor().newInstance();
                            } finally {
                                FMLJavaModLoadingContext.setCurrent(null);
                            }
                        }
                    }
                    if (instance == null) {
                        throw new IllegalStateException("No @Mod(\"" + modId + "\") class in " + toml);
                    }
                    mods.put(modId, new LoadedMod(modId, instance, modBus));
                }
                for (ClassInfo info : classes) {
                    if (info.subscriber != null) {
                        Subscriber subscriber = new Subscriber(info.name,
                                info.subscriber.modId.isEmpty() ? modIds.get(0) : info.subscriber.modId, info.subscriber.modBus, info.subscriber.sides);
                        SUBSCRIBERS.add(subscriber);
                        // Like Forge, only a loaded mod's subscribers go on a bus.
                        if (ModList.get().isLoaded(subscriber.modId()) && subscriber.sides().contains(DistExecutor.getSide())) {
                            IEventBus bus = subscriber.modBus() ? mods.get(subscriber.modId()).modBus() : MinecraftForge.EVENT_BUS;
                            bus.register(Class.forName(info.name));
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot load a mod", exception);
        }
        registerVanilla();
        // Forge posts a RegisterEvent to every mod bus for each of its registries, vanilla and
        // modded; this stub posts one only for these four registries, in this order, and none for
        // any other registry.
        for (IForgeRegistry<?> registry : List.of(ForgeRegistries.MOB_EFFECTS, ForgeRegistries.SOUND_EVENTS,
                ForgeRegistries.ENTITY_TYPES, ForgeRegistries.ITEMS)) {
            mods.values().forEach(mod -> mod.modBus().post(new RegisterEvent(registry)));
        }
        mods.values().forEach(mod -> mod.modBus().post(new RegisterKeyMappingsEvent()));
        loaded = Collections.unmodifiableMap(mods);
        return loaded;
    }

    /**
     * Says whether a mod (an add-on) is installed for the game being started: ModList answers so,
     * and its Forge-bus subscribers are on the Forge bus only while it is.
     */
    public static synchronized void setLoaded(String modId, boolean present) {
        loadMods();
        if (ModList.get().isLoaded(modId) == present) {
            return;
        }
        ModList.get().setLoaded(modId, present);
        for (Subscriber subscriber : SUBSCRIBERS) {
            if (subscriber.modId().equals(modId) && !subscriber.modBus() && subscriber.sides().contains(DistExecutor.getSide())) {
                try {
                    Class<?> type = Class.forName(subscriber.className());
                    if (present) {
                        MinecraftForge.EVENT_BUS.register(type);
                    } else {
                        MinecraftForge.EVENT_BUS.unregister(type);
                    }
                } catch (ClassNotFoundException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
    }

    /**
     * Only these three vanilla mob effects and the player entity type are placed in the registries
     * by this stub, whereas in the game the vanilla registries hold every vanilla entry.
     */
    private static void registerVanilla() {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("slowness"), MobEffects.f_19597_);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("strength"), MobEffects.f_19600_);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("regeneration"), MobEffects.f_19605_);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("player"), Player.TYPE);
    }

    private static final class SubscriberInfo {
        String modId = "";
        boolean modBus;
        List<Dist> sides = List.of(Dist.CLIENT, Dist.DEDICATED_SERVER);
    }

    private static final class ClassInfo {
        String name;
        String modValue;
        SubscriberInfo subscriber;
    }

    /** Reads the annotations of every class in the jar or folder that holds the mods.toml. */
    private static List<ClassInfo> scan(URL toml) throws IOException {
        List<ClassInfo> classes = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream input = jar.getInputStream(entry)) {
                            classes.add(read(input));
                        }
                    }
                }
            }
        } else {
            Path root;
            try {
                root = new File(toml.toURI()).toPath().getParent().getParent();
            } catch (URISyntaxException exception) {
                throw new IOException(exception);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    try (InputStream input = Files.newInputStream(file)) {
                        classes.add(read(input));
                    }
                }
            }
        }
        return classes;
    }

    private static ClassInfo read(InputStream input) throws IOException {
        ClassInfo info = new ClassInfo();
        new ClassReader(input).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                info.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            info.modValue = (String) value;
                        }
                    };
                }
                if (!descriptor.equals(SUBSCRIBER)) {
                    return null;
                }
                info.subscriber = new SubscriberInfo();
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("modid")) {
                            info.subscriber.modId = (String) value;
                        }
                    }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) {
                        if (name.equals("bus")) {
                            info.subscriber.modBus = value.equals("MOD");
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        List<Dist> sides = new ArrayList<>();
                        info.subscriber.sides = sides;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String name, String descriptor, String value) {
                                sides.add(Dist.valueOf(value));
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        return info;
    }

    /** The key mappings that the mods registered. */
    public static List<KeyMapping> keyMappings() {
        loadMods();
        return RegisterKeyMappingsEvent.registered();
    }
}
