// Stand-in of the host mod's KeyResetTechniqueMessage: the reset-technique key went down.
package net.mcreator.jujutsucraft.network;

import net.mcreator.jujutsucraft.procedures.KeyResetTechniqueOnKeyPressedProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

/**
 * Only a type 0 press runs the reset procedure at the player's position; other types do nothing.
 */
public class KeyResetTechniqueMessage extends KeyMessage {
    public KeyResetTechniqueMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    public KeyResetTechniqueMessage(FriendlyByteBuf buffer) {
        super(buffer);
    }

    public static void handler(KeyResetTechniqueMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        handle(message, contextSupplier, KeyResetTechniqueMessage::pressAction);
    }

    public static void pressAction(Player entity, int type, int pressedms) {
        if (entity == null) {
            return;
        }
        if (type == 0) {
            runAt(entity, KeyResetTechniqueOnKeyPressedProcedure::execute);
        }
    }
}
