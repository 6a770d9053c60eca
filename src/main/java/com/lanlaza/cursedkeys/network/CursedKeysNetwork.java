/*
 * Defines the mod's single network channel and every message that crosses it, along with static
 * helpers that build and send each message. Client helpers send open requests, cycler actions,
 * hotkey bindings and hotkey key states to the server. The server handlers run the matching cycler
 * service on the main thread for the player who sent the packet. Server helpers push a cycler
 * snapshot, shared physical move start/release/clear events and Ten Shadows technique values to
 * one player, and the client handlers for those call client-only code. register must run on both
 * sides before any send, because message ids come from the order of registration.
 */
package com.lanlaza.cursedkeys.network;

import com.lanlaza.cursedkeys.client.CyclerClientState;
import com.lanlaza.cursedkeys.client.TenShadowsStateClientHandler;
import com.lanlaza.cursedkeys.cycler.CyclerAction;
import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;
import com.lanlaza.cursedkeys.cycler.CyclerMoveHotkeyService;
import com.lanlaza.cursedkeys.cycler.CyclerMoveSnapshot;
import com.lanlaza.cursedkeys.cycler.CyclerSharedPhysicalRuntimeClientHandler;
import com.lanlaza.cursedkeys.cycler.CyclerSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds only static members, so the channel and its registration state are shared by the whole
 * game instance.
 */
public final class CursedKeysNetwork {
	/**
	 * The client and server predicates both accept only this exact string, so a peer that
	 * announces any other version is refused when connecting on the jjck:main channel.
	 */
	private static final String PROTOCOL_VERSION = "1";
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("jjck", "main"),
			() -> PROTOCOL_VERSION,
			protocolVersion -> PROTOCOL_VERSION.equals(protocolVersion),
			protocolVersion -> PROTOCOL_VERSION.equals(protocolVersion)
	);
	/**
	 * Starts at 0 and goes up by one per registered message, so the seven messages get ids 0
	 * through 6. The other side must register them in the same order, or an id would map to a
	 * different class.
	 */
	private static int nextMessageId;
	/**
	 * Makes a second call to register do nothing; without it the same classes would be registered
	 * again under ids 7 and up.
	 */
	private static boolean registered;
	/**
	 * Thirteen technique numbers, 1 to 14 without 12. syncTenShadowsStates turns each into a key,
	 * so 13 gives "TenShadowsTechnique13".
	 */
	private static final int[] TEN_SHADOWS_STATE_NUMBERS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14};

	public static void register() {
		if (registered) {
			return;
		}
		registered = true;
		// The order of these lines fixes the ids: CyclerOpenRequestPacket gets 0 and
		// TenShadowsStateSyncPacket gets 6. A new message added anywhere but the end shifts every
		// later id.
		CHANNEL.registerMessage(nextMessageId++, CyclerOpenRequestPacket.class, CyclerOpenRequestPacket::encode, CyclerOpenRequestPacket::decode, CyclerOpenRequestPacket::handle);
		CHANNEL.registerMessage(nextMessageId++, CyclerSnapshotPacket.class, CyclerSnapshotPacket::encode, CyclerSnapshotPacket::decode, CyclerSnapshotPacket::handle);
		CHANNEL.registerMessage(nextMessageId++, CyclerActionPacket.class, CyclerActionPacket::encode, CyclerActionPacket::decode, CyclerActionPacket::handle);
		CHANNEL.registerMessage(nextMessageId++, CyclerBindHotkeyPacket.class, CyclerBindHotkeyPacket::encode, CyclerBindHotkeyPacket::decode, CyclerBindHotkeyPacket::handle);
		CHANNEL.registerMessage(nextMessageId++, CyclerMoveHotkeyPacket.class, CyclerMoveHotkeyPacket::encode, CyclerMoveHotkeyPacket::decode, CyclerMoveHotkeyPacket::handle);
		CHANNEL.registerMessage(nextMessageId++, SharedPhysicalMoveRuntimePacket.class, SharedPhysicalMoveRuntimePacket::encode, SharedPhysicalMoveRuntimePacket::decode, SharedPhysicalMoveRuntimePacket::handle);
		CHANNEL.registerMessage(nextMessageId++, TenShadowsStateSyncPacket.class, TenShadowsStateSyncPacket::encode, TenShadowsStateSyncPacket::decode, TenShadowsStateSyncPacket::handle);
	}

	public static void requestCyclerOpen() {
		CHANNEL.sendToServer(new CyclerOpenRequestPacket());
	}

	/**
	 * The action travels as its constant name and the server turns it back with valueOf, so both
	 * sides must agree on the enum's names. A null moveId goes out as an empty string, as in the
	 * other senders.
	 */
	public static void sendCyclerAction(CyclerAction action, String moveId) {
		CHANNEL.sendToServer(new CyclerActionPacket(action.name(), moveId == null ? "" : moveId));
	}

	public static void sendCyclerBindHotkey(String moveId, int keyCode) {
		CHANNEL.sendToServer(new CyclerBindHotkeyPacket(moveId == null ? "" : moveId, keyCode));
	}

	/**
	 * held and pressed travel as two separate flags, and the server hands both unchanged to
	 * CyclerMoveHotkeyService.handle.
	 */
	public static void sendCyclerMoveHotkey(String moveId, int keyCode, boolean held, boolean pressed) {
		CHANNEL.sendToServer(new CyclerMoveHotkeyPacket(moveId == null ? "" : moveId, keyCode, held, pressed));
	}

	/**
	 * Action code 0 marks a start. The release and clear helpers below send 1 and 2 in the same
	 * packet type, and the client handler receives the bare int.
	 */
	public static void syncSharedPhysicalMoveStart(ServerPlayer player, String moveId) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SharedPhysicalMoveRuntimePacket(moveId == null ? "" : moveId, 0));
	}

	public static void syncSharedPhysicalMoveRelease(ServerPlayer player, String moveId) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SharedPhysicalMoveRuntimePacket(moveId == null ? "" : moveId, 1));
	}

	public static void syncSharedPhysicalMoveClear(ServerPlayer player, String moveId) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SharedPhysicalMoveRuntimePacket(moveId == null ? "" : moveId, 2));
	}

	/**
	 * openScreen travels beside the snapshot and reaches CyclerClientState.handleSnapshot together
	 * with it.
	 */
	public static void syncCyclerSnapshot(ServerPlayer player, CyclerSnapshot snapshot, boolean openScreen) {
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CyclerSnapshotPacket(snapshot, openScreen));
	}

	/**
	 * Reads each listed key from the player's persistent data and stores it under the same key in
	 * a fresh tag, then sends that tag to this player alone.
	 */
	public static void syncTenShadowsStates(ServerPlayer player) {
		CompoundTag states = new CompoundTag();
		for (int techniqueNumber : TEN_SHADOWS_STATE_NUMBERS) {
			String key = "TenShadowsTechnique" + techniqueNumber;
			states.m_128347_(key, player.getPersistentData().m_128459_(key));
		}
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TenShadowsStateSyncPacket(states));
	}

	/**
	 * Has no fields: encode writes nothing and decode returns a new instance, so the message id on
	 * its own is the request.
	 */
	public static final class CyclerOpenRequestPacket {
		public static void encode(CyclerOpenRequestPacket packet, FriendlyByteBuf buffer) {
		}

		public static CyclerOpenRequestPacket decode(FriendlyByteBuf buffer) {
			return new CyclerOpenRequestPacket();
		}

		public static void handle(CyclerOpenRequestPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// enqueueWork moves the body onto the main thread. The sender is checked for null
			// there, since only a packet that came from a client has one.
			context.enqueueWork(() -> {
				ServerPlayer player = context.getSender();
				if (player != null) {
					CyclerCustomizationService.openEditor(player);
				}
			});
			// Runs at once, before the queued work, marking the packet consumed whether or not the
			// work later finds a player.
			context.setPacketHandled(true);
		}
	}

	public static final class CyclerSnapshotPacket {
		private final CyclerSnapshot snapshot;
		private final boolean openScreen;

		public CyclerSnapshotPacket(CyclerSnapshot snapshot, boolean openScreen) {
			this.snapshot = snapshot;
			this.openScreen = openScreen;
		}

		/**
		 * The field order here is the wire format and must match decode exactly. It is four header
		 * fields, the move count, and per move two strings, three ints and seven booleans.
		 * openScreen follows, and the cooldown int comes last. For two moves that is a count of 2
		 * followed by two such blocks.
		 */
		public static void encode(CyclerSnapshotPacket packet, FriendlyByteBuf buffer) {
			buffer.writeInt(packet.snapshot.techniqueId());
			buffer.writeBoolean(packet.snapshot.secondTechnique());
			buffer.m_130070_(packet.snapshot.techniqueLabel());
			buffer.writeBoolean(packet.snapshot.overlayVisible());
			buffer.writeInt(packet.snapshot.moves().size());
			for (CyclerMoveSnapshot move : packet.snapshot.moves()) {
				buffer.m_130070_(move.id());
				buffer.m_130070_(move.displayName());
				buffer.writeInt(move.displayCost());
				buffer.writeInt(move.remainingCooldownTicks());
				buffer.writeInt(move.hotkeyCode());
				buffer.writeBoolean(move.enabled());
				buffer.writeBoolean(move.usable());
				buffer.writeBoolean(move.selected());
				buffer.writeBoolean(move.physical());
				buffer.writeBoolean(move.passive());
				buffer.writeBoolean(move.custom());
				buffer.writeBoolean(move.mainHotkey());
			}
			buffer.writeBoolean(packet.openScreen);
			buffer.writeInt(packet.snapshot.nativeCombatCooldownTicks());
		}

		public static CyclerSnapshotPacket decode(FriendlyByteBuf buffer) {
			int techniqueId = buffer.readInt();
			boolean secondTechnique = buffer.readBoolean();
			String techniqueLabel = buffer.m_130277_();
			boolean overlayVisible = buffer.readBoolean();
			int size = buffer.readInt();
			List<CyclerMoveSnapshot> moves = new ArrayList<>();
			// A count of zero or below leaves the move list empty.
			for (int index = 0; index < size; index++) {
				// Java evaluates these arguments left to right, so each read takes the value
				// encode wrote in the same position: two strings, three ints, then the seven
				// flags.
				moves.add(new CyclerMoveSnapshot(
						buffer.m_130277_(),
						buffer.m_130277_(),
						buffer.readInt(),
						buffer.readInt(),
						buffer.readInt(),
						buffer.readBoolean(),
						buffer.readBoolean(),
						buffer.readBoolean(),
						buffer.readBoolean(),
						buffer.readBoolean(),
						buffer.readBoolean(),
						buffer.readBoolean()
				));
			}
			// openScreen sits before the cooldown on the wire, so it has to be read before
			// checking for the trailing int.
			boolean openScreen = buffer.readBoolean();
			// Older senders may omit the trailing cooldown field
			int nativeCombatCooldownTicks = buffer.isReadable() ? buffer.readInt() : 0;
			return new CyclerSnapshotPacket(
					new CyclerSnapshot(techniqueId, secondTechnique, techniqueLabel, overlayVisible, moves, nativeCombatCooldownTicks),
					openScreen
			);
		}

		public static void handle(CyclerSnapshotPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// The nested supplier delays touching CyclerClientState until the client dist is
			// confirmed, so a dedicated server never loads that class through this path.
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
					Dist.CLIENT,
					() -> () -> CyclerClientState.handleSnapshot(packet.snapshot, packet.openScreen)
			));
			context.setPacketHandled(true);
		}
	}

	public static final class CyclerActionPacket {
		private final String actionName;
		private final String moveId;

		public CyclerActionPacket(String actionName, String moveId) {
			this.actionName = actionName;
			this.moveId = moveId;
		}

		public static void encode(CyclerActionPacket packet, FriendlyByteBuf buffer) {
			buffer.m_130070_(packet.actionName);
			buffer.m_130070_(packet.moveId);
		}

		public static CyclerActionPacket decode(FriendlyByteBuf buffer) {
			return new CyclerActionPacket(buffer.m_130277_(), buffer.m_130277_());
		}

		public static void handle(CyclerActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> {
				ServerPlayer player = context.getSender();
				if (player == null) {
					return;
				}
				try {
					// valueOf throws IllegalArgumentException for a name that matches no constant.
					// The catch drops such a packet with no reply and no call to the service.
					CyclerCustomizationService.handleAction(player, CyclerAction.valueOf(packet.actionName), packet.moveId);
				} catch (IllegalArgumentException ignored) {
				}
			});
			context.setPacketHandled(true);
		}
	}

	public static final class CyclerBindHotkeyPacket {
		private final String moveId;
		private final int keyCode;

		public CyclerBindHotkeyPacket(String moveId, int keyCode) {
			this.moveId = moveId;
			this.keyCode = keyCode;
		}

		public static void encode(CyclerBindHotkeyPacket packet, FriendlyByteBuf buffer) {
			buffer.m_130070_(packet.moveId);
			buffer.writeInt(packet.keyCode);
		}

		public static CyclerBindHotkeyPacket decode(FriendlyByteBuf buffer) {
			return new CyclerBindHotkeyPacket(buffer.m_130277_(), buffer.readInt());
		}

		public static void handle(CyclerBindHotkeyPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> {
				ServerPlayer player = context.getSender();
				if (player == null) {
					return;
				}
				// The binding is applied first, so syncToPlayer, called afterwards with false,
				// runs after the new key is stored.
				CyclerCustomizationService.bindMoveHotkey(player, packet.moveId, packet.keyCode);
				CyclerCustomizationService.syncToPlayer(player, false);
			});
			context.setPacketHandled(true);
		}
	}

	public static final class CyclerMoveHotkeyPacket {
		private final String moveId;
		private final int keyCode;
		private final boolean held;
		private final boolean pressed;

		public CyclerMoveHotkeyPacket(String moveId, int keyCode, boolean held, boolean pressed) {
			this.moveId = moveId;
			this.keyCode = keyCode;
			this.held = held;
			this.pressed = pressed;
		}

		public static void encode(CyclerMoveHotkeyPacket packet, FriendlyByteBuf buffer) {
			buffer.m_130070_(packet.moveId);
			buffer.writeInt(packet.keyCode);
			buffer.writeBoolean(packet.held);
			buffer.writeBoolean(packet.pressed);
		}

		public static CyclerMoveHotkeyPacket decode(FriendlyByteBuf buffer) {
			return new CyclerMoveHotkeyPacket(buffer.m_130277_(), buffer.readInt(), buffer.readBoolean(), buffer.readBoolean());
		}

		public static void handle(CyclerMoveHotkeyPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> {
				ServerPlayer player = context.getSender();
				if (player == null) {
					return;
				}
				CyclerMoveHotkeyService.handle(player, packet.moveId, packet.keyCode, packet.held, packet.pressed);
			});
			context.setPacketHandled(true);
		}
	}

	/**
	 * action is 0 for start, 1 for release and 2 for clear, as set by the three sync helpers.
	 */
	public static final class SharedPhysicalMoveRuntimePacket {
		private final String moveId;
		private final int action;

		public SharedPhysicalMoveRuntimePacket(String moveId, int action) {
			this.moveId = moveId;
			this.action = action;
		}

		public static void encode(SharedPhysicalMoveRuntimePacket packet, FriendlyByteBuf buffer) {
			buffer.m_130070_(packet.moveId);
			buffer.writeInt(packet.action);
		}

		public static SharedPhysicalMoveRuntimePacket decode(FriendlyByteBuf buffer) {
			return new SharedPhysicalMoveRuntimePacket(buffer.m_130277_(), buffer.readInt());
		}

		public static void handle(SharedPhysicalMoveRuntimePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// Uses the same client-only dispatch as the snapshot packet, passing the move id and
			// action code straight through.
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
					Dist.CLIENT,
					() -> () -> CyclerSharedPhysicalRuntimeClientHandler.handle(packet.moveId, packet.action)
			));
			context.setPacketHandled(true);
		}
	}

	public static final class TenShadowsStateSyncPacket {
		private final CompoundTag states;

		public TenShadowsStateSyncPacket(CompoundTag states) {
			// A null tag becomes an empty one, so encode always has a tag to write, including when
			// decode's read yields null. Otherwise the field holds the result of m_6426_ on the
			// given tag, not the argument itself.
			this.states = states == null ? new CompoundTag() : states.m_6426_();
		}

		public static void encode(TenShadowsStateSyncPacket packet, FriendlyByteBuf buffer) {
			// Written with m_130079_ and read back in decode with m_130260_; the tag is the whole
			// payload.
			buffer.m_130079_(packet.states);
		}

		public static TenShadowsStateSyncPacket decode(FriendlyByteBuf buffer) {
			return new TenShadowsStateSyncPacket(buffer.m_130260_());
		}

		public static void handle(TenShadowsStateSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// Passes the stored tag to TenShadowsStateClientHandler only on the client, as the
			// other client-bound handlers do.
			context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
					Dist.CLIENT,
					() -> () -> TenShadowsStateClientHandler.handle(packet.states)
			));
			context.setPacketHandled(true);
		}
	}
}
