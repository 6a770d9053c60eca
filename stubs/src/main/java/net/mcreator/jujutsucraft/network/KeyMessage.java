// Stand-in of what the host mod's key messages share: the key's action (type 0 down, 1 up) and how
// long it was held, written to the channel; on the server the message's pressAction runs for the
// sender. pressAction also runs on the client that sent it.
package net.mcreator.jujutsucraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

public abstract class KeyMessage {
    /** A key procedure run at the player's place. */
    protected interface KeyProcedure {
        void execute(LevelAccessor world, double x, double y, double z, Entity entity);
    }

    protected interface PressAction {
        void run(Player entity, int type, int pressedms);
    }

    private final int type;
    private final int pressedms;

    protected KeyMessage(int type, int pressedms) {
        this.type = type;
        this.pressedms = pressedms;
    }

    protected KeyMessage(FriendlyByteBuf buffer) {
        this(buffer.readInt(), buffer.readInt());
    }

    public static void buffer(KeyMessage message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.type);
        buffer.writeInt(message.pressedms);
    }

    protected static void handle(KeyMessage message, Supplier<NetworkEvent.Context> contextSupplier, PressAction pressAction) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> pressAction.run(context.getSender(), message.type, message.pressedms));
        context.setPacketHandled(true);
    }

    protected static void runAt(Player entity, KeyProcedure procedure) {
        procedure.execute(entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity);
    }
}
