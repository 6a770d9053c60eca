// Stand-in of the host mod's key mappings: each key sends its message to the server and runs the
// same press action on the client, on the way down (type 0) and, for the start key, up (type 1).
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.KeyChangeTechniqueMessage;
import net.mcreator.jujutsucraft.network.KeyResetTechniqueMessage;
import net.mcreator.jujutsucraft.network.KeyStartTechniqueMessage;
import net.mcreator.jujutsucraft.network.KeyUseMainSkillMessage;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import java.util.function.BiFunction;

/**
 * Each mapping remembers its last down state, so only the up-to-down edge sends type 0. Only
 * KEY_START_TECHNIQUE, built with sendsRelease true, sends type 1 with the held time: pressed at
 * 1000 ms and released at 1350 ms gives 350. Nothing is sent while a screen is open or when no
 * player exists.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = {Dist.CLIENT})
public class JujutsucraftModKeyMappings {
    public static final KeyMapping KEY_START_TECHNIQUE = key("key.jujutsucraft.key_start_technique", 90, true, KeyStartTechniqueMessage::new,
            KeyStartTechniqueMessage::pressAction);
    public static final KeyMapping KEY_CHANGE_TECHNIQUE = key("key.jujutsucraft.key_change_technique", 67, false, KeyChangeTechniqueMessage::new,
            KeyChangeTechniqueMessage::pressAction);
    public static final KeyMapping KEY_RESET_TECHNIQUE = key("key.jujutsucraft.key_reset_technique", 88, false, KeyResetTechniqueMessage::new,
            KeyResetTechniqueMessage::pressAction);
    public static final KeyMapping KEY_USE_MAIN_SKILL = key("key.jujutsucraft.key_use_main_skill", 86, false, KeyUseMainSkillMessage::new,
            KeyUseMainSkillMessage::pressAction);

    private interface PressAction {
        void run(net.minecraft.world.entity.player.Player player, int type, int pressedms);
    }

    private static KeyMapping key(String name, int code, boolean sendsRelease, BiFunction<Integer, Integer, Object> message, PressAction action) {
        return new KeyMapping(name, code, "key.categories.jujutsu") {
            private boolean wasDown;
            private long pressedAt;

            @Override
            public void m_7249_(boolean down) {
                super.m_7249_(down);
                if (down && !wasDown) {
                    pressedAt = System.currentTimeMillis();
                    send(0, 0);
                } else if (!down && wasDown && sendsRelease) {
                    send(1, (int) (System.currentTimeMillis() - pressedAt));
                }
                wasDown = down;
            }

            private void send(int type, int pressedms) {
                if (Minecraft.m_91087_().f_91080_ != null || Minecraft.m_91087_().f_91074_ == null) {
                    return;
                }
                JujutsucraftMod.PACKET_HANDLER.sendToServer(message.apply(type, pressedms));
                action.run(Minecraft.m_91087_().f_91074_, type, pressedms);
            }
        };
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KEY_START_TECHNIQUE);
        event.register(KEY_CHANGE_TECHNIQUE);
        event.register(KEY_RESET_TECHNIQUE);
        event.register(KEY_USE_MAIN_SKILL);
    }
}
