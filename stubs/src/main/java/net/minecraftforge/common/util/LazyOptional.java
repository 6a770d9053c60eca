// Stand-in of Forge's net.minecraftforge.common.util.LazyOptional: a capability value that may be
// absent.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final T value;

    private LazyOptional(T value) {
        this.value = value;
    }

    /**
     * Takes the value itself, unlike Forge's of, which takes a supplier and resolves it lazily on
     * first use.
     */
    public static <T> LazyOptional<T> of(T value) { return new LazyOptional<>(value); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    public boolean isPresent() { return value != null; }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }

    public T orElse(T other) { return value != null ? value : other; }

    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        return Optional.ofNullable(value).map(mapper);
    }

    public Optional<T> filter(Predicate<? super T> predicate) {
        return Optional.ofNullable(value).filter(predicate);
    }

    public Optional<T> resolve() { return Optional.ofNullable(value); }
}
