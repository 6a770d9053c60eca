// Stand-in of the host mod's KeyUseMainSkillMessage: the main-skill key went down.
package net.mcreator.jujutsucraft.network;

import net.mcreator.jujutsucraft.procedures.KeyUseMainSkillOnKeyPressedProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

public class KeyUseMainSkillMessage extends KeyMessage {
    public KeyUseMainSkillMessage(int type, int pressedms) {
        super(type, pressedms);
    }

    public KeyUseMainSkillMessage(FriendlyByteBuf buffer) {
        super(buffer);
    }

    public static void handler(KeyUseMainSkillMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        handle(message, contextSupplier, KeyUseMainSkillMessage::pressAction);
    }

    public static void pressAction(Player entity, int type, int pressedms) {
        if (entity == null) {
            return;
        }
        if (type == 0) {
            runAt(entity, KeyUseMainSkillOnKeyPressedProcedure::execute);
        }
    }
}
