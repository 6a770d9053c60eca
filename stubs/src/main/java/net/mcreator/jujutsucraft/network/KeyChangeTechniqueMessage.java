// Stand-in of the host mod's KeyChangeTechniqueMessage key message: sent by the client when the key goes down
// (type 0) or up (type 1); pressAction runs the key's procedures, on the client that sent it and on
// the server.
package net.mcreator.jujutsucraft.network;

import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

public class KeyChangeTechniqueMessage {
    private final int type;
    private final int pressedms;

    public KeyChangeTechniqueMessage(int type, int pressedms) {
        this.type = type;
        this.pressedms = pressedms;
    }

    public KeyChangeTechniqueMessage(FriendlyByteBuf buffer) {
        this.type = buffer.readInt();
        this.pressedms = buffer.readInt();
    }

    public static void buffer(KeyChangeTechniqueMessage message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.type);
        buffer.writeInt(message.pressedms);
    }

    public static void handler(KeyChangeTechniqueMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> pressAction(context.getSender(), message.type, message.pressedms));
        context.setPacketHandled(true);
    }

    public static void pressAction(Player entity, int type, int pressedms) {
        if (entity == null) {
            return;
        }
        Level world = entity.m_9236_();
        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();
        if (type == 0) {
            KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
        }
    }
}
