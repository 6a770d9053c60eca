// Stand-in of the host mod's KeyStartTechniqueMessage: the start-technique key went down or up.
package net.mcreator.jujutsucraft.network;

import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyReleasedProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

/**
 * Type 0 runs the pressed procedure at the player's position, and type 1 runs the released
 * procedure with the player alone.
 */
public class KeyStartTechniqueMessage extends KeyMessage {
    public KeyStartTechniqueMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    public KeyStartTechniqueMessage(FriendlyByteBuf buffer) {
        super(buffer);
    }

    public static void handler(KeyStartTechniqueMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        handle(message, contextSupplier, KeyStartTechniqueMessage::pressAction);
    }

    public static void pressAction(Player entity, int type, int pressedms) {
        if (entity == null) {
            return;
        }
        if (type == 0) {
            runAt(entity, KeyStartTechniqueOnKeyPressedProcedure::execute);
        }
        if (type == 1) {
            KeyStartTechniqueOnKeyReleasedProcedure.execute(entity);
        }
    }
}
