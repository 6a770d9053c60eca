// Stand-in of Minecraft's net.minecraft.core.Holder: a reference to a registered value.
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> extends Supplier<T> {
    T value();

    @Override
    default T get() { return value(); }

    final class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) {
            this.value = value;
        }

        @Override public T value() { return value; }
    }
}
