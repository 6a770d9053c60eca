// Stand-in of Forge's event bus implementation: listeners found by @SubscribeEvent, called in
// priority order, skipping canceled events unless they ask to receive them.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

public final class BusBuilder implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Consumer<Event> call, Object owner) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    public static IEventBus builder() {
        return new BusBuilder();
    }

    @Override
    public synchronized void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            // No count or type check is made on the parameters here, unlike Forge's bus, which
            // throws IllegalArgumentException unless the method takes exactly one Event parameter.
            Class<?>[] parameters = method.getParameterTypes();
            Object receiver = statics ? null : target;
            listeners.add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), parameters[0], event -> {
                try {
                    method.invoke(receiver, event);
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                } catch (InvocationTargetException exception) {
                    Throwable cause = exception.getCause();
                    if (cause instanceof RuntimeException runtime) {
                        throw runtime;
                    }
                    if (cause instanceof Error error) {
                        throw error;
                    }
                    throw new IllegalStateException(cause);
                }
            }, target));
        }
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(listener -> listener.owner() == target);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(priority, receiveCanceled, eventType, event -> listener.accept((T) event), listener));
    }

    /** Whether a class or object registered with register is on this bus. */
    public synchronized boolean isRegistered(Object target) {
        return listeners.stream().anyMatch(listener -> listener.owner() == target);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching;
        synchronized (this) {
            matching = listeners.stream()
                    .filter(listener -> listener.eventType().isInstance(event))
                    .sorted(Comparator.comparing(Listener::priority))
                    .toList();
        }
        for (Listener listener : matching) {
            if (event.isCanceled() && !listener.receiveCanceled()) {
                continue;
            }
            listener.call().accept(event);
        }
        return event.isCanceled();
    }
}
