// Stand-in of the host mod's (jujutsucraft) player and map variables: the player variables
// capability kept on every player, sent to the client by syncPlayerVariables over the host's channel
// and copied to the new player entity on respawn; the world-wide map variables.
package net.mcreator.jujutsucraft.network;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import java.util.function.Supplier;

@Mod.EventBusSubscriber
public class JujutsucraftModVariables {
    /**
     * Forge gets a Capability from CapabilityManager, and mods attach it to players through
     * AttachCapabilitiesEvent; in this stub, the capability itself holds the attach rule (any
     * Player) and the factory for new values.
     */
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY =
            new Capability<>("jujutsucraft:player_variables", Player.class::isInstance, owner -> new PlayerVariables());

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> variables.syncPlayerVariables(event.getEntity()));
    }

    @SubscribeEvent
    public static void onPlayerRespawned(PlayerEvent.PlayerRespawnEvent event) {
        event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> variables.syncPlayerVariables(event.getEntity()));
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        PlayerVariables original = event.getOriginal().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
        PlayerVariables clone = event.getEntity().getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(new PlayerVariables());
        clone.readNBT(original.writeNBT());
    }

    public static class PlayerVariables {
        public double PlayerCurseTechnique = 0;
        public double PlayerCurseTechnique2 = 0;
        public boolean SecondTechnique = false;
        public double PlayerSelectCurseTechnique = 0;
        public double PlayerSelectCurseTechniqueCost = 0;
        public double PlayerSelectCurseTechniqueCostOrgin = 0;
        public String PlayerSelectCurseTechniqueName = "";
        public boolean PhysicalAttack = false;
        public boolean PassiveTechnique = false;
        public boolean noChangeTechnique = false;
        public boolean use_mainSkill = false;
        public String OverlayCost = "";
        public String OverlayCursePower = "";
        public double PlayerCursePower = 0;

        /** Sends these values from the server to the player's client. */
        public void syncPlayerVariables(Entity entity) {
            if (entity instanceof ServerPlayer player) {
                JujutsucraftMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new PlayerVariablesSyncMessage(this));
            }
        }

        public CompoundTag writeNBT() {
            CompoundTag nbt = new CompoundTag();
            nbt.m_128347_("PlayerCurseTechnique", PlayerCurseTechnique);
            nbt.m_128347_("PlayerCurseTechnique2", PlayerCurseTechnique2);
            nbt.m_128379_("SecondTechnique", SecondTechnique);
            nbt.m_128347_("PlayerSelectCurseTechnique", PlayerSelectCurseTechnique);
            nbt.m_128347_("PlayerSelectCurseTechniqueCost", PlayerSelectCurseTechniqueCost);
            nbt.m_128347_("PlayerSelectCurseTechniqueCostOrgin", PlayerSelectCurseTechniqueCostOrgin);
            nbt.m_128359_("PlayerSelectCurseTechniqueName", PlayerSelectCurseTechniqueName);
            nbt.m_128379_("PhysicalAttack", PhysicalAttack);
            nbt.m_128379_("PassiveTechnique", PassiveTechnique);
            nbt.m_128379_("noChangeTechnique", noChangeTechnique);
            nbt.m_128379_("use_mainSkill", use_mainSkill);
            nbt.m_128359_("OverlayCost", OverlayCost);
            nbt.m_128359_("OverlayCursePower", OverlayCursePower);
            nbt.m_128347_("PlayerCursePower", PlayerCursePower);
            return nbt;
        }

        public void readNBT(CompoundTag nbt) {
            PlayerCurseTechnique = nbt.m_128459_("PlayerCurseTechnique");
            PlayerCurseTechnique2 = nbt.m_128459_("PlayerCurseTechnique2");
            SecondTechnique = nbt.m_128471_("SecondTechnique");
            PlayerSelectCurseTechnique = nbt.m_128459_("PlayerSelectCurseTechnique");
            PlayerSelectCurseTechniqueCost = nbt.m_128459_("PlayerSelectCurseTechniqueCost");
            PlayerSelectCurseTechniqueCostOrgin = nbt.m_128459_("PlayerSelectCurseTechniqueCostOrgin");
            PlayerSelectCurseTechniqueName = nbt.m_128461_("PlayerSelectCurseTechniqueName");
            PhysicalAttack = nbt.m_128471_("PhysicalAttack");
            PassiveTechnique = nbt.m_128471_("PassiveTechnique");
            noChangeTechnique = nbt.m_128471_("noChangeTechnique");
            use_mainSkill = nbt.m_128471_("use_mainSkill");
            OverlayCost = nbt.m_128461_("OverlayCost");
            OverlayCursePower = nbt.m_128461_("OverlayCursePower");
            PlayerCursePower = nbt.m_128459_("PlayerCursePower");
        }
    }

    public static class PlayerVariablesSyncMessage {
        private final CompoundTag data;

        public PlayerVariablesSyncMessage(PlayerVariables variables) {
            this.data = variables.writeNBT();
        }

        private PlayerVariablesSyncMessage(CompoundTag data) {
            this.data = data;
        }

        public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
            buffer.m_130079_(message.data);
        }

        public static PlayerVariablesSyncMessage decode(FriendlyByteBuf buffer) {
            return new PlayerVariablesSyncMessage(buffer.m_130260_());
        }

        public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                if (!context.getDirection().equals(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT)) {
                    return;
                }
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null) {
                    player.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> variables.readNBT(message.data));
                }
            });
            context.setPacketHandled(true);
        }
    }

    /** World-wide variables, one set per world (here kept for the server's lifetime). */
    public static class MapVariables {
        private static final java.util.Map<Object, MapVariables> BY_WORLD = new java.util.WeakHashMap<>();
        public double DomainExpansionRadius = 16;

        public static MapVariables get(LevelAccessor world) {
            Object key = world.m_7654_() != null ? world.m_7654_() : world;
            synchronized (BY_WORLD) {
                return BY_WORLD.computeIfAbsent(key, k -> new MapVariables());
            }
        }

        /** The game would send the map variables to every client; the client reads none here. */
        public void syncData(LevelAccessor world) {
        }
    }
}
