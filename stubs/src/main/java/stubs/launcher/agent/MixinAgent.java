// Stand-in of Forge's launcher for Mixin: a Java agent that starts Mixin, adds the mod's mixin
// configuration (jjck.mixins.json) on the client side, enters the DEFAULT phase and then transforms
// each class as it loads, also serving the classes that Mixin generates. It keeps which mixins went
// into the classes it transformed, and the classes it failed to transform.
package stubs.launcher.agent;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MixinAgent {
    private static final String CONFIG = "jjck.mixins.json";
    private static final Pattern MIXIN_NAME = Pattern.compile("com[./]lanlaza[./]cursedkeys[./]mixin[./]\\w+");
    private static final Set<String> APPLIED = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static final Map<String, String> FAILURES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Pattern SYNTHETIC = Pattern.compile("org/spongepowered/asm/synthetic/[A-Za-z0-9_/$]+");
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/", "com/google/",
        "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/", "org/codehaus/", "org/slf4j/",
        "org/apache/logging/", "stubs/launcher/agent/"
    };

    private MixinAgent() {
    }

    /** The mixins (by class name) found in the classes transformed so far. */
    public static Set<String> appliedMixins() { return Set.copyOf(APPLIED); }

    /** The classes that could not be transformed, with the error. */
    public static Map<String, String> failures() { return Map.copyOf(FAILURES); }

    public static void premain(String arguments, Instrumentation instrumentation) {
        MixinBootstrap.init();
        // The Mixin side is always CLIENT in this stub, and only the one configuration named by
        // CONFIG is added; Forge takes the side from the running distribution and adds the
        // configurations each mod jar lists in its MixinConfigs manifest entry.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(CONFIG);
        AgentMixinService service = (AgentMixinService) MixinService.getService();
        AgentMixinService.enterDefaultPhase();
        IMixinTransformer transformer = service.createTransformer();
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(), Map.of("java.lang", Set.of(MixinAgent.class.getModule())),
                Set.of(), Map.of());
        instrumentation.addTransformer(new Transformer(transformer));
    }

    private static final class Transformer implements ClassFileTransformer {
        private final IMixinTransformer transformer;
        private final Set<String> defined = java.util.concurrent.ConcurrentHashMap.newKeySet();

        Transformer(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
            if (loader == null || name == null || redefined != null || skipped(name)) {
                return null;
            }
            try {
                String dotted = name.replace('/', '.');
                byte[] transformed = transformer.transformClassBytes(dotted, dotted, bytes);
                if (transformed != null) {
                    defineSyntheticClasses(loader, transformed);
                    if (transformed != bytes && !name.startsWith("com/lanlaza/cursedkeys/")) {
                        Matcher names = MIXIN_NAME.matcher(new String(transformed, StandardCharsets.ISO_8859_1));
                        while (names.find()) {
                            APPLIED.add(names.group().replace('/', '.'));
                        }
                    }
                }
                return transformed == bytes ? null : transformed;
            } catch (Throwable error) {
                System.err.println("[mixin agent] cannot transform " + name);
                error.printStackTrace();
                FAILURES.put(name, String.valueOf(error));
                if (name.startsWith("com/lanlaza/cursedkeys/mixin/")) {
                    return new byte[] {0};
                }
                return null;
            }
        }

        private static boolean skipped(String name) {
            for (String prefix : SKIPPED) {
                if (name.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }

        /** Mixin's generated classes (the Args of @ModifyArgs) have no class file: define them here. */
        private void defineSyntheticClasses(ClassLoader loader, byte[] bytes) throws ReflectiveOperationException {
            Matcher matcher = SYNTHETIC.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            while (matcher.find()) {
                String name = matcher.group().replace('/', '.');
                if (!defined.add(name)) {
                    continue;
                }
                byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                if (generated == null) {
                    continue;
                }
                // Forge's class loader asks Mixin for these generated classes itself when they are
                // loaded; here they are pushed into the loader through its protected defineClass,
                // which works only because premain opened java.lang to this module.
                Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
                define.setAccessible(true);
                define.invoke(loader, name, generated, 0, generated.length);
            }
        }
    }
}
