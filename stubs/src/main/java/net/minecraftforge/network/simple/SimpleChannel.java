// Stand-in of Forge's net.minecraftforge.network.simple.SimpleChannel: each message is encoded
// into bytes behind its registered index, carried by the connection, then decoded and handled on
// the other side.
package net.minecraftforge.network.simple;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class SimpleChannel {
    private record MessageType<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, MessageType<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() { return name; }

    public boolean acceptsPeerVersion() {
        // Uses this channel's own version as the peer's, so both predicates only test it; Forge
        // tests the version the remote side sends.
        String peer = version.get();
        return clientAcceptedVersions.test(peer) && serverAcceptedVersions.test(peer);
    }

    /** The registered message classes by index. */
    public Map<Integer, Class<?>> messageTypes() {
        Map<Integer, Class<?>> types = new HashMap<>();
        byIndex.forEach((index, type) -> types.put(index, type.type()));
        return types;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        MessageType<M> type = new MessageType<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, type);
        byClass.put(messageType, type);
    }

    public <M> void sendToServer(M message) {
        Connection connection = Minecraft.m_91087_().getConnection();
        if (connection == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        byte[] bytes = encode(message);
        connection.sendToServer(() -> receive(bytes, NetworkDirection.PLAY_TO_SERVER, connection));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Connection connection = target.player().connection;
        if (connection == null) {
            return;
        }
        byte[] bytes = encode(message);
        connection.sendToClient(() -> receive(bytes, NetworkDirection.PLAY_TO_CLIENT, connection));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        MessageType<M> type = (MessageType<M>) byClass.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        // Forge writes the index as a single byte; this stub writes a whole int.
        buffer.writeInt(type.index());
        type.encoder().accept(message, buffer);
        return buffer.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(byte[] bytes, NetworkDirection direction, Connection connection) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(bytes);
        MessageType<M> type = (MessageType<M>) byIndex.get(buffer.readInt());
        if (type == null) {
            // An unknown index throws here, where Forge logs an error and drops the packet.
            throw new IllegalStateException("Received an unknown message index on " + name);
        }
        M message = type.decoder().apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(direction,
                direction == NetworkDirection.PLAY_TO_SERVER ? connection.player : null);
        type.handler().accept(message, () -> context);
    }
}
