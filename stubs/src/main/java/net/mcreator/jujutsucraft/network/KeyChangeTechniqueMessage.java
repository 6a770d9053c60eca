// Stand-in of the host mod's KeyChangeTechniqueMessage: the change-technique key went down.
package net.mcreator.jujutsucraft.network;

import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

/**
 * Only a type 0 press runs the change procedure at the player's position; other types do nothing.
 */
public class KeyChangeTechniqueMessage extends KeyMessage {
    public KeyChangeTechniqueMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    public KeyChangeTechniqueMessage(FriendlyByteBuf buffer) {
        super(buffer);
    }

    public static void handler(KeyChangeTechniqueMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        handle(message, contextSupplier, KeyChangeTechniqueMessage::pressAction);
    }

    public static void pressAction(Player entity, int type, int pressedms) {
        if (entity == null) {
            return;
        }
        if (type == 0) {
            runAt(entity, KeyChangeTechniqueOnKeyPressedProcedure::execute);
        }
    }
}
