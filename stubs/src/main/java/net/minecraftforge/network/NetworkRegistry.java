// Stand-in of Forge's net.minecraftforge.network.NetworkRegistry: the game's channels.
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class NetworkRegistry {
    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion, clientAcceptedVersions, serverAcceptedVersions);
        synchronized (CHANNELS) {
            // A second channel with the same name is added too, where Forge throws
            // IllegalArgumentException.
            CHANNELS.add(channel);
        }
        return channel;
    }

    public static List<SimpleChannel> channels() {
        synchronized (CHANNELS) {
            return List.copyOf(CHANNELS);
        }
    }

    /** As at login: each side must accept the other's version of every channel. */
    public static List<ResourceLocation> rejectedChannels() {
        List<ResourceLocation> rejected = new ArrayList<>();
        for (SimpleChannel channel : channels()) {
            if (!channel.acceptsPeerVersion()) {
                rejected.add(channel.getName());
            }
        }
        return rejected;
    }
}
