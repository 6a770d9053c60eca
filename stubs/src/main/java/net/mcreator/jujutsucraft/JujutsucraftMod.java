// Stand-in of the host mod's main class (jujutsucraft): registers its effects, entities, items and
// sounds on its mod bus and its key messages on its own channel.
package net.mcreator.jujutsucraft;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModSounds;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.network.KeyChangeTechniqueMessage;
import net.mcreator.jujutsucraft.network.KeyResetTechniqueMessage;
import net.mcreator.jujutsucraft.network.KeyStartTechniqueMessage;
import net.mcreator.jujutsucraft.network.KeyUseMainSkillMessage;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The constructor attaches four deferred registers to the mod event bus, then registers five
 * message types on PACKET_HANDLER under ids 0 to 4, with the player variables sync at 0. The
 * channel accepts a peer only when its protocol string equals "1".
 */
@Mod("jujutsucraft")
public class JujutsucraftMod {
    public static final String MODID = "jujutsucraft";
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID),
            () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    public JujutsucraftMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        JujutsucraftModMobEffects.REGISTRY.register(bus);
        JujutsucraftModEntities.REGISTRY.register(bus);
        JujutsucraftModItems.REGISTRY.register(bus);
        JujutsucraftModSounds.REGISTRY.register(bus);
        PACKET_HANDLER.registerMessage(0, JujutsucraftModVariables.PlayerVariablesSyncMessage.class,
                JujutsucraftModVariables.PlayerVariablesSyncMessage::buffer, JujutsucraftModVariables.PlayerVariablesSyncMessage::decode,
                JujutsucraftModVariables.PlayerVariablesSyncMessage::handler);
        PACKET_HANDLER.registerMessage(1, KeyChangeTechniqueMessage.class, KeyChangeTechniqueMessage::buffer, KeyChangeTechniqueMessage::new,
                KeyChangeTechniqueMessage::handler);
        PACKET_HANDLER.registerMessage(2, KeyStartTechniqueMessage.class, KeyStartTechniqueMessage::buffer, KeyStartTechniqueMessage::new,
                KeyStartTechniqueMessage::handler);
        PACKET_HANDLER.registerMessage(3, KeyResetTechniqueMessage.class, KeyResetTechniqueMessage::buffer, KeyResetTechniqueMessage::new,
                KeyResetTechniqueMessage::handler);
        PACKET_HANDLER.registerMessage(4, KeyUseMainSkillMessage.class, KeyUseMainSkillMessage::buffer, KeyUseMainSkillMessage::new,
                KeyUseMainSkillMessage::handler);
    }
}
