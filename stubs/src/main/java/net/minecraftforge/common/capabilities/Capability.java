// Stand-in of Forge's net.minecraftforge.common.capabilities.Capability: a named kind of data that
// the entities it is attached to carry. The owning mod says which entities get it and how a fresh
// instance is made (Forge does this through AttachCapabilitiesEvent).
package net.minecraftforge.common.capabilities;

import java.util.function.Function;
import java.util.function.Predicate;

public final class Capability<T> {
    private final String name;
    private final Predicate<Object> attachesTo;
    private final Function<Object, T> factory;

    public Capability(String name, Predicate<Object> attachesTo, Function<Object, T> factory) {
        this.name = name;
        this.attachesTo = attachesTo;
        this.factory = factory;
    }

    public String getName() { return name; }

    public boolean attachesTo(Object owner) { return attachesTo.test(owner); }

    public T create(Object owner) { return factory.apply(owner); }
}
