// Stand-in of Minecraft's net.minecraft.world.level.GameRules: registered rule keys and each
// world's values for them.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    public enum Category { PLAYER, MOBS, MISC }

    private static final Map<Key<?>, Supplier<? extends Value>> RULE_TYPES = new LinkedHashMap<>();
    private final Map<Key<?>, Value> rules = new HashMap<>();

    public static final class Key<T extends Value> {
        private final String id;

        private Key(String id) {
            this.id = id;
        }

        /** getId */
        public String m_46328_() { return id; }

        @Override public String toString() { return id; }
    }

    public abstract static class Value {
    }

    public static final class BooleanValue extends Value {
        private boolean value;

        private BooleanValue(boolean value) {
            this.value = value;
        }

        /** create: the rule type with its default */
        public static Supplier<BooleanValue> m_46250_(boolean defaultValue) {
            return () -> new BooleanValue(defaultValue);
        }

        /** get */
        public boolean m_46223_() { return value; }

        /** set */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }

    /** register */
    public static <T extends Value> Key<T> m_46189_(String id, Category category, Supplier<T> type) {
        Key<T> key = new Key<>(id);
        // A repeated id gets a second key here, as keys compare by identity; Minecraft throws on a
        // duplicate registration.
        RULE_TYPES.put(key, type);
        return key;
    }

    /** Every registered rule key. */
    public static Iterable<Key<?>> keys() { return RULE_TYPES.keySet(); }

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T extends Value> T m_46170_(Key<T> key) {
        // Makes the default on first read, while Minecraft fills in every registered rule when
        // GameRules is built.
        return (T) rules.computeIfAbsent(key, k -> RULE_TYPES.get(k).get());
    }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
}
