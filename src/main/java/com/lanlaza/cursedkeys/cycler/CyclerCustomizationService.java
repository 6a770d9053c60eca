/*
 * Keeps a per-player, per-technique customization of the technique cycler in persistent data, and
 * routes cycling, main-skill, hotkey and selected-move starts through it on server and client.
 * Entry points take ordered move lists from CyclerMoveListService, pick a move, and run the native
 * key procedures under a thread-local bypass with the player variables set here. Starts capture
 * the player variables, active custom entry and stored selection, then restore them in a finally
 * block unless the native start keeps running. A hotkey start that keeps running instead leaves a
 * restore record for restorePendingHotkeySelectionIfIdle. State changes end in syncToPlayer, which
 * pushes a fresh snapshot.
 */
package com.lanlaza.cursedkeys.cycler;

import com.lanlaza.cursedkeys.client.CyclerClientState;
import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;
import com.lanlaza.cursedkeys.debug.PhysicalMoveDebugService;
import com.lanlaza.cursedkeys.network.CursedKeysNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTestProcedure;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyReleasedProcedure;
import net.mcreator.jujutsucraft.procedures.LogicStartProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CyclerCustomizationService {
	private static final Logger LOGGER = LoggerFactory.getLogger(CyclerCustomizationService.class);
	/**
	 * Root compound inside the player's persistent data. Every key below lives in it, either
	 * directly or inside a per-technique compound named by techniqueKey.
	 */
	private static final String ROOT_TAG = "JjckCycler";
	/**
	 * These five keys are read and written through getTechniqueData, so each technique id keeps
	 * its own order list, disabled set, hotkey map, main entry and stored selection.
	 */
	private static final String ORDER_KEY = "Order";
	private static final String DISABLED_KEY = "Disabled";
	private static final String HOTKEYS_KEY = "Hotkeys";
	private static final String MAIN_ENTRY_KEY = "MainEntry";
	private static final String SELECTED_MOVE_KEY = "SelectedMove";
	/**
	 * These keys sit directly in the root compound and are shared across techniques. The active
	 * entry also stores its technique id so that getActiveCustomEntryId can reject it after a
	 * technique switch.
	 */
	private static final String OVERLAY_VISIBLE_KEY = "OverlayVisible";
	private static final String ACTIVE_ENTRY_KEY = "ActiveEntry";
	private static final String ACTIVE_TECHNIQUE_KEY = "ActiveTechnique";
	/**
	 * The last technique context sent to the client. rememberClientTechniqueContext writes it and
	 * syncIfTechniqueContextChanged compares against it.
	 */
	private static final String CLIENT_SYNC_TECHNIQUE_KEY = "ClientSyncTechnique";
	private static final String CLIENT_SYNC_SECOND_KEY = "ClientSyncSecond";
	private static final String CLIENT_SYNC_SELECT_KEY = "ClientSyncSelect";
	private static final String CLIENT_SYNC_NAME_KEY = "ClientSyncName";
	private static final String CLIENT_SYNC_PASSIVE_KEY = "ClientSyncPassive";
	private static final String CLIENT_SYNC_PHYSICAL_KEY = "ClientSyncPhysical";
	/**
	 * Compound holding the selection to put back once a hotkey-started native move has finished.
	 * It is written by rememberHotkeySelectionRestore and consumed by
	 * restorePendingHotkeySelectionIfIdle.
	 */
	private static final String HOTKEY_SELECTION_RESTORE_KEY = "HotkeySelectionRestore";
	/**
	 * Used as the domain-cancel select number (21) in the domain hotkey, repair and fallback
	 * paths.
	 */
	private static final int MAX_SELECT_NUMBER = 21;
	/**
	 * Nesting counters rather than booleans, so nested withBypass or withProbeBypass calls keep
	 * the flag raised until the outermost call returns. Only withProbeBypass raises PROBE_DEPTH,
	 * and it raises BYPASS_DEPTH as well.
	 */
	private static final ThreadLocal<Integer> BYPASS_DEPTH = ThreadLocal.withInitial(() -> 0);
	private static final ThreadLocal<Integer> PROBE_DEPTH = ThreadLocal.withInitial(() -> 0);

	/**
	 * Replaces a native technique-cycle press. It returns false, leaving the press to native code,
	 * for non-server entities, while bypassing, or when no move is enabled (that case also clears
	 * the active custom entry). Otherwise it applies the chosen move and returns true.
	 */
	public static boolean handleCustomCycle(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof ServerPlayer player) || shouldBypass()) {
			return false;
		}

		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		int techniqueId = getCurrentTechniqueId(playerVars);
		List<CyclerMoveEntry> enabledMoves =
			CyclerMoveListService.getEnabledOrderedEntries(player, world, x, y, z, techniqueId);
		if (enabledMoves.isEmpty()) {
			clearActiveCustomEntry(player);
			return false;
		}

		CyclerMoveEntry currentMove = resolveCurrentCycleMove(player, playerVars, enabledMoves, techniqueId);
		CyclerMoveEntry targetMove;
		// With noChangeTechnique set, the press re-applies the current move, or the first enabled
		// move, instead of advancing.
		if (playerVars.noChangeTechnique) {
			targetMove = currentMove != null ? currentMove : enabledMoves.get(0);
		} else {
			// When player.m_6144_() is true the cycle steps backwards. floorMod wraps both ends:
			// with four moves, stepping back from index 0 gives floorMod(-1, 4) = 3, and stepping
			// forward from index 3 gives 0.
			int direction = player.m_6144_() ? -1 : 1;
			int currentIndex = currentMove == null ? -1 : enabledMoves.indexOf(currentMove);
			int nextIndex;
			// A current move that is absent from the enabled list starts the cycle at an end:
			// index 0 going forward, the last index going backward.
			if (currentIndex < 0) {
				nextIndex = direction < 0 ? enabledMoves.size() - 1 : 0;
			} else {
				nextIndex = Math.floorMod(currentIndex + direction, enabledMoves.size());
			}
			targetMove = enabledMoves.get(nextIndex);
		}

		applyMove(world, x, y, z, player, techniqueId, targetMove);
		return true;
	}

	private static CyclerMoveEntry resolveCurrentCycleMove(
		ServerPlayer player,
		JujutsucraftModVariables.PlayerVariables playerVars,
		List<CyclerMoveEntry> enabledMoves,
		int techniqueId
	) {
		// Prefers the native select number when no custom move is both active for this technique
		// and selected, so a selection changed by native code is picked up. A match is stored as
		// the selected move before it is returned. If nothing matches, CyclerMoveListService
		// decides.
		if (!hasActiveCustomEntryForCurrentTechnique(player) || !hasSelectedCustomMove(player)) {
			String currentNativeId = nativeMoveId((int) Math.round(playerVars.PlayerSelectCurseTechnique));
			CyclerMoveEntry currentNativeMove = enabledMoves.stream()
				.filter(move -> currentNativeId.equals(move.id()))
				.findFirst()
				.orElse(null);
			if (currentNativeMove != null) {
				rememberSelectedMoveForRegistry(player, techniqueId, currentNativeMove.id());
				return currentNativeMove;
			}
		}

		return CyclerMoveListService.resolveCurrentMove(player, enabledMoves, techniqueId);
	}

	/**
	 * Jumps straight to the first enabled move. It uses the same early returns as
	 * handleCustomCycle, including clearing the active custom entry on an empty list.
	 */
	public static boolean handleResetSelection(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof ServerPlayer player) || shouldBypass()) {
			return false;
		}

		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		int techniqueId = getCurrentTechniqueId(playerVars);
		List<CyclerMoveEntry> enabledMoves =
			CyclerMoveListService.getEnabledOrderedEntries(player, world, x, y, z, techniqueId);
		if (enabledMoves.isEmpty()) {
			clearActiveCustomEntry(player);
			return false;
		}

		applyMove(world, x, y, z, player, techniqueId, enabledMoves.get(0));
		return true;
	}

	public static void openEditor(ServerPlayer player) {
		// On the server, opening the editor consists only of sending a snapshot with openScreen
		// set.
		syncToPlayer(player, true);
	}

	public static CyclerSnapshot buildSnapshot(ServerPlayer player) {
		// Builds the editor view from the editor-ordered list. Each move carries its hotkey, its
		// enabled flag (not in the disabled set), its live flag, whether it is current, whether it
		// is the effective main move, and its remaining cooldown.
		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		int techniqueId = getCurrentTechniqueId(playerVars);
		List<CyclerMoveEntry> orderedMoves =
			CyclerMoveListService.getEditorOrderedMoves(player, player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), techniqueId);
		// A move is live only if it also appears in getOrderedMoves. Moves shown only in the
		// editor list are reported as not live.
		Set<String> liveMoveIds = new HashSet<>();
		for (CyclerMoveEntry liveMove : CyclerMoveListService.getOrderedMoves(player, player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), techniqueId)) {
			liveMoveIds.add(liveMove.id());
		}
		CyclerMoveEntry currentMove = CyclerMoveListService.resolveCurrentMove(player, orderedMoves, techniqueId);
		CyclerMoveEntry effectiveMainMove = CyclerMoveListService.resolveEffectiveMainMove(player, orderedMoves, techniqueId);
		Set<String> disabledIds = getDisabledIds(player, techniqueId);
		List<CyclerMoveSnapshot> moveSnapshots = new ArrayList<>(orderedMoves.size());
		// The domain cooldown is read once and folded into every cursed-technique move below.
		int domainCooldownTicks = TechniqueCooldownService.getRemainingDomainCooldownTicks(player, techniqueId);
		for (CyclerMoveEntry move : orderedMoves) {
			int moveCooldown;
			// A physical move shows its own cooldown only if isMainHotkeyEligible accepts it, so
			// physical entries on 20 or 21 show 0. A non-physical, non-passive, non-custom move
			// shows the larger of its own and the domain cooldown: own 40 and domain 100 ticks
			// gives 100. Passive or custom moves show only their own.
			if (move.physical()) {
				moveCooldown = isMainHotkeyEligible(move)
					? TechniqueCooldownService.getRemainingMoveCooldownTicks(player, techniqueId, move.id())
					: 0;
			} else {
				int ownCooldown = TechniqueCooldownService.getRemainingMoveCooldownTicks(player, techniqueId, move.id());
				boolean isCursedTechnique = !move.physical() && !move.passive() && !move.custom();
				moveCooldown = isCursedTechnique ? Math.max(ownCooldown, domainCooldownTicks) : ownCooldown;
			}
			moveSnapshots.add(new CyclerMoveSnapshot(
				move.id(),
				move.displayName(),
				(int) Math.round(move.displayCost()),
				moveCooldown,
				readHotkeyCode(player, techniqueId, move.id()),
				!disabledIds.contains(move.id()),
				liveMoveIds.contains(move.id()),
				currentMove != null && currentMove.id().equals(move.id()),
				move.physical(),
				move.passive(),
				move.custom(),
				effectiveMainMove != null && effectiveMainMove.id().equals(move.id())
			));
		}

		// Reports the remaining duration of the native combat-cooldown effect, or 0 when the
		// effect is absent or its duration is not positive.
		int nativeCombatCooldownTicks = 0;
		MobEffectInstance combatEffect = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		if (combatEffect != null && combatEffect.m_19557_() > 0) {
			nativeCombatCooldownTicks = combatEffect.m_19557_();
		}

		return new CyclerSnapshot(
			techniqueId,
			playerVars.SecondTechnique,
			buildTechniqueLabel(techniqueId, playerVars.SecondTechnique),
			isOverlayVisible(player),
			moveSnapshots,
			nativeCombatCooldownTicks
		);
	}

	public static void handleAction(ServerPlayer player, CyclerAction action, String moveId) {
		// The technique id is read before the action, so every action edits the currently selected
		// technique. The snapshot is re-sent afterwards even when the action changed nothing or
		// was unknown.
		int techniqueId = getCurrentTechniqueId(getPlayerVariables(player));
		switch (action) {
			case SET_MAIN -> setMainMove(player, techniqueId, moveId);
			case MOVE_UP -> moveMove(player, techniqueId, moveId, -1);
			case MOVE_DOWN -> moveMove(player, techniqueId, moveId, 1);
			case RESET -> resetTechnique(player, techniqueId);
			default -> {
			}
		}
		syncToPlayer(player, false);
	}

	public static void syncToPlayer(ServerPlayer player, boolean openScreen) {
		if (player == null) {
			return;
		}

		// The context is recorded before sending, so later change checks compare against the state
		// this snapshot was built from.
		rememberClientTechniqueContext(player);
		CursedKeysNetwork.syncCyclerSnapshot(player, buildSnapshot(player), openScreen);
	}

	/**
	 * Pushes a snapshot only when the technique id, second-technique flag, select number (within
	 * 0.0001), passive or physical flag, or selected name differs from the last sent context.
	 */
	public static void syncIfTechniqueContextChanged(ServerPlayer player) {
		if (player == null) {
			return;
		}

		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		long currentSelect = Math.round(playerVars.PlayerSelectCurseTechnique);
		// While the selection is on 20 or 21 no check runs, so no context-driven sync happens
		// during domain selections.
		if (currentSelect == 20L || currentSelect == 21L) {
			return;
		}
		int techniqueId = getCurrentTechniqueId(playerVars);
		CompoundTag rootData = getRootData(player);
		if (rootData.m_128451_(CLIENT_SYNC_TECHNIQUE_KEY) != techniqueId
			|| rootData.m_128471_(CLIENT_SYNC_SECOND_KEY) != playerVars.SecondTechnique
			|| !(Math.abs(rootData.m_128459_(CLIENT_SYNC_SELECT_KEY) - playerVars.PlayerSelectCurseTechnique) < 0.0001D)
			|| rootData.m_128471_(CLIENT_SYNC_PASSIVE_KEY) != playerVars.PassiveTechnique
			|| rootData.m_128471_(CLIENT_SYNC_PHYSICAL_KEY) != playerVars.PhysicalAttack
			|| !rootData.m_128461_(CLIENT_SYNC_NAME_KEY).equals(playerVars.PlayerSelectCurseTechniqueName)) {
			syncToPlayer(player, false);
		}
	}

	/**
	 * Moves the selection back to the first enabled move when it sits on domain cancel (21) while
	 * the player has no DOMAIN_EXPANSION effect. It does nothing under bypass or probe, that is,
	 * while this class is itself running native procedures on this thread.
	 */
	public static void repairInvalidDomainSelection(ServerPlayer player) {
		if (player == null || shouldBypass() || isProbing()) {
			return;
		}

		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		int currentSelect = (int) Math.round(playerVars.PlayerSelectCurseTechnique);
		boolean domainActive = player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
		if (currentSelect != MAX_SELECT_NUMBER || domainActive) {
			return;
		}

		int techniqueId = getCurrentTechniqueId(playerVars);
		List<CyclerMoveEntry> enabledMoves = CyclerMoveListService.getEnabledOrderedEntries(
			player,
			player.m_9236_(),
			player.m_20185_(),
			player.m_20186_(),
			player.m_20189_(),
			techniqueId
		);
		if (!enabledMoves.isEmpty()) {
			applyMove(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, techniqueId, enabledMoves.get(0));
		}
	}

	/**
	 * Starts the configured main move. A stunned player gets true with nothing started.
	 */
	public static boolean handleCustomMainSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (shouldBypass()) {
			return false;
		}

		if (entity instanceof Player stunnedPlayer && TechniqueCooldownService.isStunned(stunnedPlayer)) {
			return true;
		}

		// On the client the synced snapshot in CyclerClientState decides. Ids that are not
		// borrowed moves take the native client path. Physical borrowed moves return true without
		// a local start. Other borrowed moves start locally with the display restored afterwards.
		if (entity instanceof Player player && player.m_9236_().m_5776_()) {
			CyclerMoveSnapshot mainMove = CyclerClientState.getMainMove().orElse(null);
			if (mainMove == null) {
				return false;
			}
			BorrowedTechniqueMove customMove = BorrowedTechniqueMove.fromId(mainMove.id());
			if (customMove == null) {
				return startConfiguredNativeMoveClient(world, x, y, z, player, mainMove, true);
			}
			if (customMove.physical()) {
				return true;
			}
			return startCustomMoveClient(player, customMove, mainMove.id(), true);
		}

		if (!(entity instanceof ServerPlayer player)) {
			return false;
		}

		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		int techniqueId = getCurrentTechniqueId(playerVars);
		// Server side: the main move is resolved from the live ordered list, and no configured
		// main move means false.
		List<CyclerMoveEntry> orderedMoves =
			CyclerMoveListService.getOrderedMoves(player, world, x, y, z, techniqueId);
		CyclerMoveEntry mainMove = CyclerMoveListService.resolveConfiguredMainMove(player, orderedMoves, techniqueId);
		if (mainMove == null) {
			return false;
		}

		// Everything that the start may change is captured first. The finally block reverts it
		// unless the native start reports that it is running. The custom branch never sets that
		// flag, so its selection is reverted right after the start procedure returns.
		NativeSelectionState previousState = NativeSelectionState.capture(playerVars);
		ActiveCustomEntryState previousActive = ActiveCustomEntryState.capture(player);
		StoredSelectedMoveState previousSelected = StoredSelectedMoveState.capture(player, techniqueId);
		boolean preserveNativeRuntimeState = false;
		try {
			if (mainMove.custom()) {
				// use_mainSkill is set before applyMove and the start procedure, so the custom
				// move starts flagged as a main-skill use.
				playerVars.use_mainSkill = true;
				applyMove(world, x, y, z, player, techniqueId, mainMove);
				KeyStartTechniqueOnKeyPressedProcedure.execute(world, x, y, z, player);
			} else {
				preserveNativeRuntimeState =
					startConfiguredNativeMove(world, x, y, z, player, playerVars, mainMove, true);
			}
			return true;
		} finally {
			if (!preserveNativeRuntimeState) {
				previousActive.restore(player);
				previousSelected.restore(player);
				restorePlayerVariables(player, previousState);
			}
		}
	}

	/**
	 * Starts the move bound to a hotkey and returns the PRESS_Z flag left in persistent data by
	 * the start. A stunned player gets the don't-use message and false.
	 */
	public static boolean handleMoveHotkeyPress(ServerPlayer player, String moveId) {
		if (player == null || moveId == null || moveId.isBlank() || shouldBypass()) {
			return false;
		}

		if (TechniqueCooldownService.isStunned(player)) {
			TechniqueCooldownService.sendDontUseMessage(player);
			return false;
		}

		// A leftover restore record is applied first if the player is idle. This way the capture
		// below sees the real pre-hotkey selection rather than an earlier hotkey's.
		restorePendingHotkeySelectionIfIdle(player);

		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		int techniqueId = getCurrentTechniqueId(playerVars);

		// Pressing the domain key while the domain effect is active starts domain cancel (21)
		// instead. If the live list has no such entry, an editor-only entry with cost 0, passive
		// and physical set is used.
		if (isDomainMoveId(moveId) && player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
			String cancelId = nativeMoveId(MAX_SELECT_NUMBER);
			List<CyclerMoveEntry> allMoves = CyclerMoveListService.getOrderedMoves(
				player,
				player.m_9236_(),
				player.m_20185_(),
				player.m_20186_(),
				player.m_20189_(),
				techniqueId
			);
			CyclerMoveEntry cancelMove = allMoves.stream()
				.filter(e -> e.id().equals(cancelId))
				.findFirst()
				.orElse(
					buildEditorOnlyNativeFallback(
						MAX_SELECT_NUMBER,
						"jujutsu.technique.cancel_domain",
						0.0D,
						true,
						true
					)
				);
			NativeSelectionState prevState = NativeSelectionState.capture(playerVars);
			ActiveCustomEntryState prevActive = ActiveCustomEntryState.capture(player);
			StoredSelectedMoveState prevSelected = StoredSelectedMoveState.capture(player, techniqueId);
			boolean preserve = false;
			try {
				preserve = startConfiguredNativeMove(
					player.m_9236_(),
					player.m_20185_(),
					player.m_20186_(),
					player.m_20189_(),
					player,
					playerVars,
					cancelMove,
					false
				);
				return player.getPersistentData().m_128471_("PRESS_Z");
			} finally {
				// A start that keeps running leaves a restore record, so the old selection returns
				// once the player is idle. A failed start puts everything back immediately.
				if (preserve) {
					rememberHotkeySelectionRestore(
						player,
						prevState,
						prevActive,
						prevSelected,
						cancelMove,
						techniqueId
					);
				} else {
					prevActive.restore(player);
					prevSelected.restore(player);
					restorePlayerVariables(player, prevState);
				}
			}
		}

		// Ordinary hotkeys must name a move in the current live list. Unknown or hidden ids return
		// false.
		List<CyclerMoveEntry> orderedMoves = CyclerMoveListService.getOrderedMoves(
			player,
			player.m_9236_(),
			player.m_20185_(),
			player.m_20186_(),
			player.m_20189_(),
			techniqueId
		);
		CyclerMoveEntry move = orderedMoves.stream().filter(entry -> entry.id().equals(moveId)).findFirst().orElse(null);
		if (move == null) {
			return false;
		}

		// Custom moves start through TechniqueMoveRegistry. Only the player variables are put back
		// afterwards; the active entry and stored selection are not captured on this path.
		if (move.custom()) {
			NativeSelectionState nativeSelectionState = NativeSelectionState.capture(playerVars);
			try {
				TechniqueMoveRegistry.startConfiguredCustomMove(
					player.m_9236_(),
					player.m_20185_(),
					player.m_20186_(),
					player.m_20189_(),
					player,
					move
				);
				return player.getPersistentData().m_128471_("PRESS_Z");
			} finally {
				restorePlayerVariables(player, nativeSelectionState);
			}
		}

		// Same capture, start and restore-record handling as the domain-cancel branch above,
		// applied to the pressed native move.
		NativeSelectionState previousState = NativeSelectionState.capture(playerVars);
		ActiveCustomEntryState previousActive = ActiveCustomEntryState.capture(player);
		StoredSelectedMoveState previousSelected = StoredSelectedMoveState.capture(player, techniqueId);
		boolean preserveNativeRuntimeState = false;
		try {
			preserveNativeRuntimeState =
				startConfiguredNativeMove(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, playerVars, move, false);
			return player.getPersistentData().m_128471_("PRESS_Z");
		} finally {
			if (preserveNativeRuntimeState) {
				rememberHotkeySelectionRestore(
					player,
					previousState,
					previousActive,
					previousSelected,
					move,
					techniqueId
				);
			} else {
				previousActive.restore(player);
				previousSelected.restore(player);
				restorePlayerVariables(player, previousState);
			}
		}
	}

	public static void handleMoveHotkeyRelease(ServerPlayer player) {
		if (player == null) {
			return;
		}

		// Release goes straight to the native release procedure, with no bypass and no restore
		// handling.
		KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
	}

	public static boolean shouldBypass() {
		// True while a withBypass or withProbeBypass call is running on this thread. Entry points
		// return early on it so that procedures run from here are handled natively.
		return BYPASS_DEPTH.get() > 0;
	}

	public static boolean isProbing() {
		return PROBE_DEPTH.get() > 0;
	}

	public static void runBypassingCustomization(Runnable action) {
		// Public entry to withBypass for code outside this class that runs native procedures.
		withBypass(action);
	}

	public static boolean hasSelectedCustomMove(Entity entity) {
		return TechniqueMoveRegistry.hasSelectedCustomMove(entity);
	}

	public static boolean hasActiveCustomEntryForCurrentTechnique(ServerPlayer player) {
		// Looks for an active custom entry stored for the technique id that the player variables
		// currently select; an entry for another technique does not count.
		return player != null && getActiveCustomEntryId(player, getCurrentTechniqueId(player)) != null;
	}

	public static void restoreActiveCustomEntryDisplay(ServerPlayer player) {
		if (player == null) {
			return;
		}

		restoreSelectedCustomMoveDisplay(player);
	}

	public static boolean hasPendingHotkeySelectionRestore(ServerPlayer player) {
		if (player == null) {
			return false;
		}
		CompoundTag rootData = getRootData(player);
		// A restore record is pending only if the key holds a compound; any other tag under that
		// key is not recognised.
		return rootData.m_128425_(HOTKEY_SELECTION_RESTORE_KEY, 10);
	}

	public static void restorePendingHotkeySelectionIfIdle(ServerPlayer player) {
		if (player == null || !hasPendingHotkeySelectionRestore(player)) {
			return;
		}

		// Any of these means a move is still running: PRESS_Z, a non-zero skill value, the
		// CURSED_TECHNIQUE effect, a tracked native runtime, or an active physical move. Each one
		// postpones the restore to a later call.
		if (player.getPersistentData().m_128471_("PRESS_Z")
			|| Math.abs(player.getPersistentData().m_128459_("skill")) > 0.0001D
			|| player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())
			|| TechniqueCooldownService.hasTrackedNativeMoveRuntime(player)
			|| SharedTechniqueMoveHandler.hasActivePhysicalMove(player)) {
			return;
		}

		CompoundTag rootData = getRootData(player);
		CompoundTag restoreData = rootData.m_128469_(HOTKEY_SELECTION_RESTORE_KEY);
		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		int expectedTechnique = restoreData.m_128451_("ExpectedTechnique");
		int expectedSelect = restoreData.m_128451_("ExpectedSelect");
		// The restore applies only if the selection is still the technique and select number the
		// hotkey set. If the player changed it in the meantime, the newer selection is kept.
		boolean selectionStillOwnedByHotkey =
			getCurrentTechniqueId(playerVars) == expectedTechnique
				&& Math.round(playerVars.PlayerSelectCurseTechnique) == expectedSelect;
		// The record is removed before the ownership check, so a stale record is dropped rather
		// than retried.
		rootData.m_128473_(HOTKEY_SELECTION_RESTORE_KEY);
		if (!selectionStillOwnedByHotkey) {
			return;
		}
		playerVars.PlayerSelectCurseTechnique = restoreData.m_128459_("Select");
		playerVars.PlayerSelectCurseTechniqueCost = restoreData.m_128459_("Cost");
		playerVars.PlayerSelectCurseTechniqueCostOrgin = restoreData.m_128459_("CostOrigin");
		playerVars.PhysicalAttack = restoreData.m_128471_("Physical");
		playerVars.PassiveTechnique = restoreData.m_128471_("Passive");
		playerVars.noChangeTechnique = restoreData.m_128471_("NoChange");
		playerVars.use_mainSkill = restoreData.m_128471_("UseMainSkill");
		playerVars.PlayerSelectCurseTechniqueName = restoreData.m_128461_("Name");
		playerVars.OverlayCost = restoreData.m_128461_("OverlayCost");
		playerVars.OverlayCursePower = restoreData.m_128461_("OverlayCursePower");
		// The stored selection and active entry come from the same record. Variables are then
		// synced and a snapshot is sent, because the selection visibly changes.
		restoreStoredSelectedMove(player, restoreData);
		restoreActiveEntry(player, restoreData);
		playerVars.syncPlayerVariables(player);
		syncToPlayer(player, false);
	}

	/**
	 * Re-applies the stored native selection for the current technique and clears any active
	 * custom entry. It does nothing when the current select is 20 or 21, when the stored id is not
	 * "native:<n>", or when the probe rejects the number or returns nothing.
	 */
	public static void prepareServerSelectedNativeMove(LevelAccessor world, double x, double y, double z,
		ServerPlayer player) {
		if (player == null) {
			return;
		}

		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		long currentSelect = Math.round(playerVars.PlayerSelectCurseTechnique);
		if (currentSelect == 20L || currentSelect == 21L) {
			return;
		}

		int techniqueId = getCurrentTechniqueId(player);
		String selectedMoveId = getSelectedMoveId(player, techniqueId);
		int selectNumber = parseNativeMoveSelectNumber(selectedMoveId);
		if (selectNumber < 0) {
			return;
		}

		CyclerMoveEntry move = resolveNativeMove(world, x, y, z, player, selectNumber);
		if (move == null || move.custom()) {
			return;
		}

		clearActiveCustomEntry(player);
		applyNativeMoveSelection(world, x, y, z, player, move);
	}

	public static int getCurrentTechniqueId(ServerPlayer player) {
		return getCurrentTechniqueId(getPlayerVariables(player));
	}

	public static CyclerMoveEntry resolveNativeMoveSelection(ServerPlayer player, LevelAccessor world, double x, double y, double z, int selectNumber) {
		return resolveNativeMove(world, x, y, z, player, selectNumber);
	}

	public static CyclerMoveEntry findFirstAvailableNativeMove(ServerPlayer player, LevelAccessor world, double x, double y, double z) {
		return CyclerMoveListService.findFirstAvailableNativeMove(player, world, x, y, z);
	}

	public static void applyNativeMoveSelection(ServerPlayer player, CyclerMoveEntry move) {
		// The public variant skips custom entries, and unlike the private overload it syncs the
		// snapshot afterwards.
		if (move == null || move.custom()) {
			return;
		}

		applyNativeMoveSelection(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, move);
		syncToPlayer(player, false);
	}

	public static boolean hasSkillOverrideCustomMove(Entity entity) {
		// Identical to hasSelectedCustomMove; both ask TechniqueMoveRegistry.
		return TechniqueMoveRegistry.hasSelectedCustomMove(entity);
	}

	/**
	 * Server players delegate to TechniqueMoveRegistry. Client players start the borrowed move
	 * named by CyclerClientState's selected id and keep its display, because restoreDisplayState
	 * is false. Physical borrowed moves return true without a local start.
	 */
	public static boolean handleSelectedCustomMoveStart(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity instanceof ServerPlayer player) {
			return TechniqueMoveRegistry.startSelectedCustomMove(world, x, y, z, player);
		}

		if (!(entity instanceof Player player)) {
			return false;
		}

		JujutsucraftModVariables.PlayerVariables playerVars =
			player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (playerVars == null) {
			return false;
		}

		BorrowedTechniqueMove localMove = resolveClientSelectedBorrowedMove(playerVars);
		if (localMove == null) {
			return false;
		}
		if (localMove.physical()) {
			return true;
		}

		startCustomMoveClient(player, localMove, null, false);
		return true;
	}

	/**
	 * Server start of the stored native selection. A stunned player gets true and nothing starts.
	 */
	public static boolean handleSelectedNativeMoveStart(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return false;
		}

		if (TechniqueCooldownService.isStunned(player)) {
			return true;
		}

		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		long currentSelect = Math.round(playerVars.PlayerSelectCurseTechnique);
		int techniqueId = getCurrentTechniqueId(player);
		String selectedMoveId = getSelectedMoveId(player, techniqueId);
		int selectNumber = parseNativeMoveSelectNumber(selectedMoveId);

		// Domain selections (20/21) are left to the native handling when no
		// native move is stored or the stored one is itself a domain entry.
		if ((currentSelect == 20L || currentSelect == 21L)
			&& (selectNumber < 0 || selectNumber == 20 || selectNumber == 21)) {
			return false;
		}

		if (shouldBypass()) {
			return false;
		}

		// With no native id stored, a stored non-native id returns false. With nothing stored at
		// all, the current select number becomes the fallback unless it is negative, 20 or 21.
		if (selectNumber < 0) {
			if (selectedMoveId != null) {
				return false;
			}

			int fallbackSelectNumber = (int) Math.round(playerVars.PlayerSelectCurseTechnique);
			if (fallbackSelectNumber < 0
				|| fallbackSelectNumber == 20
				|| fallbackSelectNumber == 21) {
				return false;
			}

			CyclerMoveEntry fallbackMove = resolveNativeMove(world, x, y, z, player, fallbackSelectNumber);
			if (fallbackMove == null || fallbackMove.custom()) {
				return false;
			}

			// Unlike the hotkey path, the stored selection is not captured here. Only the
			// variables and active entry are reverted when the start does not run.
			NativeSelectionState previousState = NativeSelectionState.capture(playerVars);
			ActiveCustomEntryState previousActive = ActiveCustomEntryState.capture(player);
			boolean startedNativeMove = false;
			try {
				startedNativeMove =
					startConfiguredNativeMove(world, x, y, z, player, playerVars, fallbackMove, false);
				return true;
			} finally {
				if (!startedNativeMove) {
					previousActive.restore(player);
					restorePlayerVariables(player, previousState);
				}
			}
		}

		// A stored native number that the probe rejects still returns true, so nothing starts for
		// this press.
		CyclerMoveEntry move = resolveNativeMove(world, x, y, z, player, selectNumber);
		if (move == null || move.custom()) {
			return true;
		}

		NativeSelectionState previousState = NativeSelectionState.capture(playerVars);
		ActiveCustomEntryState previousActive = ActiveCustomEntryState.capture(player);
		boolean startedNativeMove = false;
		try {
			startedNativeMove =
				startConfiguredNativeMove(world, x, y, z, player, playerVars, move, false);
			return true;
		} finally {
			if (!startedNativeMove) {
				previousActive.restore(player);
				restorePlayerVariables(player, previousState);
			}
		}
	}

	/**
	 * Client side: puts the locally stored native select number into the player variables and runs
	 * the change procedure under bypass. Only noChangeTechnique is put back afterwards, so the new
	 * selection stays.
	 */
	public static void prepareClientSelectedNativeMove(LevelAccessor world, double x, double y, double z, Player player) {
		if (player == null || !player.m_9236_().m_5776_()) {
			return;
		}

		String selectedMoveId = CyclerClientState.getSelectedMoveId();
		int selectNumber = parseNativeMoveSelectNumber(selectedMoveId);
		if (selectNumber < 0) {
			return;
		}

		JujutsucraftModVariables.PlayerVariables playerVars =
			player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (playerVars == null) {
			return;
		}

		boolean previousNoChange = playerVars.noChangeTechnique;
		playerVars.PlayerSelectCurseTechnique = selectNumber;
		playerVars.noChangeTechnique = true;
		runBypassingCustomization(() -> KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, player));
		playerVars.noChangeTechnique = previousNoChange;
	}

	/**
	 * Client prediction of a hotkey press. Missing ids and stunned players return false before any
	 * state changes.
	 */
	public static boolean handleClientMoveHotkeyPress(Player player, String moveId) {
		if (player == null || moveId == null || moveId.isBlank()) {
			return false;
		}

		if (TechniqueCooldownService.isStunned(player)) {
			return false;
		}

		// During an active domain, the domain key uses the synced cancel snapshot when one exists.
		// Otherwise it drives the change and start procedures directly with select 21, then
		// restores the captured variables. It returns true whenever no snapshot is found.
		if (isDomainMoveId(moveId) && player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
			String cancelId = nativeMoveId(MAX_SELECT_NUMBER);
			CyclerMoveSnapshot cancelSnapshot = CyclerClientState.getMove(cancelId).orElse(null);
			if (cancelSnapshot != null) {
				return startConfiguredNativeMoveClient(
					player.m_9236_(),
					player.m_20185_(),
					player.m_20186_(),
					player.m_20189_(),
					player,
					cancelSnapshot,
					false
				);
			}

			JujutsucraftModVariables.PlayerVariables playerVars =
				player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
			if (playerVars != null) {
				NativeSelectionState prev = NativeSelectionState.capture(playerVars);
				playerVars.use_mainSkill = false;
				playerVars.PlayerSelectCurseTechnique = MAX_SELECT_NUMBER;
				playerVars.noChangeTechnique = true;
				runBypassingCustomization(
					() -> KeyChangeTechniqueOnKeyPressedProcedure.execute(
						player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player
					)
				);
				runBypassingCustomization(
					() -> KeyStartTechniqueOnKeyPressedProcedure.execute(
						player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player
					)
				);
				prev.restore(playerVars);
			}
			return true;
		}

		// Ids that are not borrowed moves need a synced snapshot to start natively. Physical
		// borrowed moves return true without a local start.
		BorrowedTechniqueMove move = BorrowedTechniqueMove.fromId(moveId);
		if (move == null) {
			CyclerMoveSnapshot snapshot = CyclerClientState.getMove(moveId).orElse(null);
			return snapshot != null
				&& startConfiguredNativeMoveClient(
					player.m_9236_(),
					player.m_20185_(),
					player.m_20186_(),
					player.m_20189_(),
					player,
					snapshot,
					false
				);
		}

		if (move.physical()) {
			return true;
		}

		return startCustomMoveClient(player, move, moveId, true);
	}

	public static void handleClientMoveHotkeyRelease(Player player) {
		if (player == null) {
			return;
		}
		KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
	}

	/**
	 * Shows the borrowed move as the selection, then uses LogicStartProcedure, run through
	 * runWithStartContext, as the gate. A blocked start reverts the variables and returns false.
	 * An allowed start reverts the display only when restoreDisplayState is true; false keeps the
	 * borrowed move shown.
	 */
	private static boolean startCustomMoveClient(Player player, BorrowedTechniqueMove move, String moveId, boolean restoreDisplayState) {
		JujutsucraftModVariables.PlayerVariables playerVars =
			player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (playerVars == null) {
			return false;
		}

		CyclerMoveEntry entry = buildBorrowedTechniqueMoveEntry(move);
		NativeSelectionState previousState = NativeSelectionState.capture(playerVars);
		prepareClientSharedMoveDisplayState(player, playerVars, move, entry);
		boolean allowed = TechniqueCooldownService.runWithStartContext(
			move.physical(),
			() -> LogicStartProcedure.execute(player)
		);
		if (!allowed) {
			previousState.restore(playerVars);
			PhysicalMoveDebugService.logSharedStart(player, move.id(), move.physical(), "client_start_blocked");
			return false;
		}
		startSelectedCustomMoveClient(player, move);
		if (restoreDisplayState) {
			previousState.restore(playerVars);
		}
		return true;
	}

	private static void startSelectedCustomMoveClient(Player player, BorrowedTechniqueMove move) {
		// The runtime is started before the move is marked active locally; the debug log records
		// the successful client start.
		TechniqueMoveRegistry.applySharedMoveRuntimeStart(player, move);
		SharedTechniqueMoveHandler.markMoveActiveLocal(player, move);
		PhysicalMoveDebugService.logSharedStart(player, move.id(), move.physical(), "client_start");
	}

	private static boolean startConfiguredNativeMoveClient(LevelAccessor world, double x, double y, double z,
		Player player, CyclerMoveSnapshot move, boolean useMainSkill) {
		// Custom snapshots, stunned players, ids that are not "native:<n>" and players without
		// variables all return false without touching the selection.
		if (move == null || move.custom()) {
			return false;
		}

		if (TechniqueCooldownService.isStunned(player)) {
			return false;
		}

		int selectNumber = parseNativeMoveSelectNumber(move.id());
		if (selectNumber < 0) {
			return false;
		}

		JujutsucraftModVariables.PlayerVariables playerVars =
			player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (playerVars == null) {
			return false;
		}

		// Client prediction for the native run attack: select it locally and
		// start its runtime and local cooldown directly.
		if (isClientRunAttackSnapshot(move)) {
			// The run-attack prediction refuses while the client cooldown is positive. Otherwise
			// it writes the selection directly and starts the runtime with a 200-tick local
			// cooldown, without running either key procedure.
			int remainingCooldown = CyclerClientState.getMoveCooldownTicks(move);
			if (remainingCooldown > 0) {
				return false;
			}

			playerVars.use_mainSkill = useMainSkill;
			playerVars.PlayerSelectCurseTechnique = selectNumber;
			playerVars.PlayerSelectCurseTechniqueName = move.displayName();
			playerVars.PlayerSelectCurseTechniqueCost = move.displayCost();
			playerVars.PlayerSelectCurseTechniqueCostOrgin = move.displayCost();
			playerVars.PhysicalAttack = true;
			playerVars.PassiveTechnique = false;
			playerVars.noChangeTechnique = true;
			TechniqueCooldownService.startNativeRunAttackClient(player, move.id());
			CyclerClientState.recordLocalMoveCooldown(move.id(), 20 * 10);
			return true;
		}

		// Select the native move under bypass; the previous selection is
		// restored if the procedure does not accept it.
		NativeSelectionState previousState = NativeSelectionState.capture(playerVars);
		playerVars.use_mainSkill = useMainSkill;
		playerVars.PlayerSelectCurseTechnique = selectNumber;
		playerVars.noChangeTechnique = true;
		runBypassingCustomization(() -> KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, player));
		// A changed select number means the procedure did not accept the move, so the previous
		// selection is restored.
		if (Math.round(playerVars.PlayerSelectCurseTechnique) != selectNumber) {
			previousState.restore(playerVars);
			return false;
		}

		// Other moves start through the native start procedure under bypass. Jump-attack snapshots
		// are also marked so that handleLocalNativePhysicalTick can reinforce their vertical
		// motion.
		if (!isClientRunAttackSnapshot(move) && !TechniqueCooldownService.isNativeRunAttackMove(player, move.id())) {
			runBypassingCustomization(() -> KeyStartTechniqueOnKeyPressedProcedure.execute(world, x, y, z, player));
			if (isClientJumpAttackSnapshot(move)) {
				markLocalNativeJumpAttackActive(player, move.id());
			}
			// The selection stays as set while the started move runs.
			return true;
		}

		// Reached only when TechniqueCooldownService treats the move as a run attack although the
		// snapshot check did not. The same cooldown gate applies, but here the change procedure
		// has already set the selection.
		int remainingCooldown = CyclerClientState.getMoveCooldownTicks(move);
		if (remainingCooldown > 0) {
			previousState.restore(playerVars);
			return false;
		}

		TechniqueCooldownService.startNativeRunAttackClient(player, move.id());
		CyclerClientState.recordLocalMoveCooldown(move.id(), 20 * 10);
		return true;
	}

	private static BorrowedTechniqueMove resolveClientSelectedBorrowedMove(
		JujutsucraftModVariables.PlayerVariables playerVars
	) {
		// A missing or blank selected id gives null; any other id is passed to
		// BorrowedTechniqueMove.fromId as is.
		String selectedMoveId = CyclerClientState.getSelectedMoveId();
		if (selectedMoveId != null && !selectedMoveId.isBlank()) {
			return BorrowedTechniqueMove.fromId(selectedMoveId);
		}
		return null;
	}

	private static boolean isClientRunAttackSnapshot(CyclerMoveSnapshot move) {
		// Both the id and the translated display name must match, so a "native:7" entry under
		// another name is not treated this way.
		return move != null
			&& "native:7".equals(move.id())
			&& Component.m_237115_("jujutsu.technique.attack5").getString().equals(move.displayName());
	}

	private static boolean isClientJumpAttackSnapshot(CyclerMoveSnapshot move) {
		return move != null
			&& "native:6".equals(move.id())
			&& Component.m_237115_("jujutsu.technique.attack4").getString().equals(move.displayName());
	}

	/**
	 * The marker lives in the player's persistent data and is set only on the client side.
	 */
	private static void markLocalNativeJumpAttackActive(Player player, String moveId) {
		if (player == null || !player.m_9236_().m_5776_() || moveId == null || moveId.isBlank()) {
			return;
		}
		player.getPersistentData().m_128359_("jjck:native_jump_attack_active", moveId);
	}

	/**
	 * Per-tick client check. The marker is cleared when the player is stunned, when skill is
	 * within 0.0001 of zero, when the CURSED_TECHNIQUE effect is absent, or when skill is not one
	 * of the jump-attack values. Otherwise vertical motion is reinforced.
	 */
	public static void handleLocalNativePhysicalTick(Player player) {
		if (player == null || !player.m_9236_().m_5776_()) {
			return;
		}

		String moveId = player.getPersistentData().m_128461_("jjck:native_jump_attack_active");
		if (moveId == null || moveId.isBlank()) {
			return;
		}

		if (TechniqueCooldownService.isStunned(player)) {
			player.getPersistentData().m_128473_("jjck:native_jump_attack_active");
			return;
		}

		double skill = player.getPersistentData().m_128459_("skill");
		if (Math.abs(skill) <= 0.0001D || !player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			player.getPersistentData().m_128473_("jjck:native_jump_attack_active");
			return;
		}

		if (!isLocalNativeJumpAttackRuntime(player, moveId)) {
			player.getPersistentData().m_128473_("jjck:native_jump_attack_active");
			return;
		}

		reinforceLocalNativeJumpAttackVerticalMotion(player);
	}

	private static boolean isLocalNativeJumpAttackRuntime(Player player, String moveId) {
		double skill;
		// True only for "native:6" with skill within 0.0001 of 4203, -94, 704 or 707. skill is
		// assigned inside the first comparison, which is evaluated first, so the later comparisons
		// reuse that value.
		return player != null
			&& moveId != null
			&& !moveId.isBlank()
			&& ("native:6".equals(moveId))
			&& ((
				Math.abs((skill = player.getPersistentData().m_128459_("skill")) - 4203.0D) < 0.0001D
			) || Math.abs(skill + 94.0D) < 0.0001D
				|| Math.abs(skill - 704.0D) < 0.0001D
				|| Math.abs(skill - 707.0D) < 0.0001D);
	}

	private static void reinforceLocalNativeJumpAttackVerticalMotion(Player player) {
		// Applies only while cnt5 is between 10 and 14 inclusive and y_power is above 0.05. It
		// raises vertical motion to min(y_power, 1.5) when the motion is lower, and sets f_19789_
		// to 0. With y_power 2.0 and vertical motion 0.3 the motion becomes 1.5; motion of 1.6 is
		// left alone.
		double jumpCounter = player.getPersistentData().m_128459_("cnt5");
		double yPower = player.getPersistentData().m_128459_("y_power");
		if (jumpCounter >= 10.0D && jumpCounter <= 14.0D && yPower > 0.05D) {
			Vec3 movement = player.m_20184_();
			double restoredY = Math.min(yPower, 1.5D);
			if (movement.f_82480_ + 0.0001D < restoredY) {
				player.m_20334_(movement.f_82479_, restoredY, movement.f_82481_);
				player.f_19789_ = 0.0F;
			}
		}
	}

	private static void prepareClientSharedMoveDisplayState(
		Player player,
		JujutsucraftModVariables.PlayerVariables playerVars,
		BorrowedTechniqueMove move,
		CyclerMoveEntry entry
	) {
		// Client counterpart of applyCustomMoveDisplay. It writes the same fields but does not
		// sync the variables.
		double displayedCost = computeClientMoveDisplayCost(player, entry);
		playerVars.PlayerSelectCurseTechnique = entry.selectNumber();
		playerVars.PlayerSelectCurseTechniqueCost = displayedCost;
		playerVars.PlayerSelectCurseTechniqueCostOrgin = move.baseCost();
		playerVars.PhysicalAttack = move.physical();
		playerVars.PassiveTechnique = move.passive();
		playerVars.noChangeTechnique = false;
		playerVars.PlayerSelectCurseTechniqueName = entry.displayName();
		playerVars.OverlayCost = Component.m_237115_("jujutsu.overlay.cost").getString();
		playerVars.OverlayCursePower = Component.m_237115_("jujutsu.overlay.curse_power").getString();
	}

	private static double computeClientMoveDisplayCost(Player player, CyclerMoveEntry move) {
		// Same steps as computeMoveDisplayCostForRegistry, without the movesCostLess tag
		// reductions.
		double finalCost = move.baseCost();
		if (player.m_21023_(JujutsucraftModMobEffects.STAR_RAGE.get())
			&& move.physical()
			&& (!player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
			|| player.getPersistentData().m_128471_("Failed"))) {
			int starRageAmplifier = player.m_21124_(JujutsucraftModMobEffects.STAR_RAGE.get()).m_19564_();
			finalCost = Math.round(finalCost + 10.0D + 9.0D * (starRageAmplifier + 1));
		}
		if (player.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get())) {
			finalCost = Math.round(finalCost * 0.5D);
		}
		if (player.m_21023_(JujutsucraftModMobEffects.SIX_EYES.get())) {
			int sixEyesAmplifier = player.m_21124_(JujutsucraftModMobEffects.SIX_EYES.get()).m_19564_();
			finalCost = Math.round(finalCost * Math.pow(0.1D, sixEyesAmplifier + 1));
		}
		return finalCost;
	}

	public static void handleTechniqueDecideWriteback(Entity entity) {
		// Skipped under bypass or probe, so writebacks triggered while this class runs the native
		// procedures do not re-apply the custom display mid-operation.
		if (!(entity instanceof ServerPlayer player) || shouldBypass() || isProbing()) {
			return;
		}

		TechniqueMoveRegistry.restoreSelectedCustomMoveDisplay(player);
	}

	private static void moveMove(ServerPlayer player, int techniqueId, String moveId, int direction) {
		if (moveId == null || moveId.isBlank()) {
			return;
		}

		// The ids are copied into a mutable list before being reordered. Moving [a, b, c] with c
		// up gives index 2 and target 1, so the result is [a, c, b]. Moving the first entry up or
		// the last entry down is ignored.
		List<String> orderedIds = new ArrayList<>(
			CyclerMoveListService.getEditorOrderedMoveIds(player, player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), techniqueId)
		);
		int index = orderedIds.indexOf(moveId);
		if (index < 0) {
			return;
		}

		int targetIndex = index + direction;
		if (targetIndex < 0 || targetIndex >= orderedIds.size()) {
			return;
		}

		orderedIds.remove(index);
		orderedIds.add(targetIndex, moveId);
		writeOrder(player, techniqueId, orderedIds);
	}

	private static void setMainMove(ServerPlayer player, int techniqueId, String moveId) {
		// A blank id clears the configured main move. An id missing from the editor list is
		// ignored.
		if (moveId == null || moveId.isBlank()) {
			clearConfiguredMainMove(player, techniqueId);
			return;
		}

		List<CyclerMoveEntry> orderedMoves = CyclerMoveListService.getEditorOrderedMoves(
			player,
			player.m_9236_(),
			player.m_20185_(),
			player.m_20186_(),
			player.m_20189_(),
			techniqueId
		);
		CyclerMoveEntry selectedMove = orderedMoves.stream()
			.filter(move -> move.id().equals(moveId))
			.findFirst()
			.orElse(null);
		if (selectedMove == null) {
			return;
		}

		// Ineligible moves (native 20 or 21) clear the configuration rather than being stored.
		if (!isMainHotkeyEligible(selectedMove)) {
			clearConfiguredMainMove(player, techniqueId);
			return;
		}

		String configuredMainId = readConfiguredMainMoveId(player, techniqueId);
		String defaultMainId = resolveDefaultMainMoveId(player, techniqueId);
		// Selecting the move that is already configured, or the default main move, clears the
		// configuration, so the same action toggles back to the default.
		if (moveId.equals(configuredMainId) || moveId.equals(defaultMainId)) {
			clearConfiguredMainMove(player, techniqueId);
			return;
		}

		writeConfiguredMainMoveId(player, techniqueId, moveId);
	}

	private static void resetTechnique(ServerPlayer player, int techniqueId) {
		// Removes the whole technique compound (order, disabled set, hotkeys, main entry and
		// stored selection) and clears the root-level active entry.
		getRootData(player).m_128473_(techniqueKey(techniqueId));
		clearActiveCustomEntry(player);
	}

	static boolean isNativeMoveAvailable(LevelAccessor world, double x, double y, double z, ServerPlayer player, int techniqueId, int selectNumber) {
		// Basic attacks 0 to 2 always count as available. Other numbers are available when
		// ChangeTechniqueTestProcedure returns false.
		if (selectNumber >= 0 && selectNumber <= 2) {
			return true;
		}
		return !ChangeTechniqueTestProcedure.execute(world, x, y, z, player, techniqueId, selectNumber);
	}

	static CyclerMoveEntry resolveNativeMove(LevelAccessor world, double x, double y, double z, ServerPlayer player, int selectNumber) {
		// Probes a select number by running the native change procedure under probe bypass and
		// reading what it wrote. The finally block restores the captured variables, so the probe
		// leaves the selection unchanged.
		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		NativeSelectionState previousState = NativeSelectionState.capture(playerVars);
		int techniqueId = getCurrentTechniqueId(playerVars);
		playerVars.PlayerSelectCurseTechnique = selectNumber;
		playerVars.noChangeTechnique = true;
		try {
			withProbeBypass(() -> KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, player));
			int resolvedSelectNumber = (int) Math.round(playerVars.PlayerSelectCurseTechnique);
			// A different resolved number means the procedure moved off the requested one, so the
			// move does not exist for this technique.
			if (resolvedSelectNumber != selectNumber) {
				return null;
			}
			String displayName = playerVars.PlayerSelectCurseTechniqueName;
			// For technique 7, an entry whose name matches the attack5 translation is dropped from
			// the list.
			if (techniqueId == 7
				&& Component.m_237115_("jujutsu.technique.attack5").getString().equals(displayName)) {
				return null;
			}

			// Without a resolved name the move falls back to an editor-only entry.
			if (displayName == null || displayName.isBlank() || "-----".equals(displayName)) {
				// Basic attacks and domain cancel receive fallback entries; every other unnamed
				// select number gives null.
				return resolveEditorOnlyNativeFallback(techniqueId, resolvedSelectNumber);
			}
			return new CyclerMoveEntry(
				nativeMoveId(resolvedSelectNumber),
				resolvedSelectNumber,
				displayName,
				playerVars.PlayerSelectCurseTechniqueCostOrgin,
				playerVars.PlayerSelectCurseTechniqueCost,
				playerVars.PassiveTechnique,
				playerVars.PhysicalAttack,
				false
			);
		} finally {
			previousState.restore(playerVars);
		}
	}

	private static CyclerMoveEntry buildEditorOnlyNativeFallback(
		int selectNumber,
		String translationKey,
		double cost,
		boolean passive,
		boolean physical
	) {
		// Editor-only entries use the same value for base and display cost and are never custom.
		return new CyclerMoveEntry(
			nativeMoveId(selectNumber),
			selectNumber,
			Component.m_237115_(translationKey).getString(),
			cost,
			cost,
			passive,
			physical,
			false
		);
	}

	/**
	 * Fallback entry for the basic attacks (0-2) and domain cancel (21) when
	 * the native procedure gives no name; other moves get none.
	 */
	private static CyclerMoveEntry resolveEditorOnlyNativeFallback(int techniqueId, int selectNumber) {
		if (selectNumber >= 0 && selectNumber <= 2) {
			// Translation keys are numbered from 1, so select 0 uses attack1 and select 2 uses
			// attack3.
			return buildEditorOnlyNativeFallback(
				selectNumber,
				"jujutsu.technique.attack" + (selectNumber + 1),
				0.0D,
				false,
				true
			);
		}
		if (selectNumber == MAX_SELECT_NUMBER) {
			return buildEditorOnlyNativeFallback(
				selectNumber,
				"jujutsu.technique.cancel_domain",
				0.0D,
				true,
				true
			);
		}
		return null;
	}

	private static void applyMove(LevelAccessor world, double x, double y, double z, ServerPlayer player, int techniqueId, CyclerMoveEntry move) {
		// The selection is persisted first. Custom moves then become the active entry with their
		// display written; native moves clear the active entry and go through the change
		// procedure. The snapshot is synced in both cases.
		setSelectedMoveId(player, techniqueId, move.id());
		if (move.custom()) {
			setActiveCustomEntry(player, techniqueId, move.id());
			applyCustomMoveDisplay(player, move);
		} else {
			clearActiveCustomEntry(player);
			applyNativeMoveSelection(world, x, y, z, player, move);
		}
		syncToPlayer(player, false);
	}

	private static void applyNativeMoveSelection(LevelAccessor world, double x, double y, double z, ServerPlayer player, CyclerMoveEntry move) {
		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		playerVars.PlayerSelectCurseTechnique = move.selectNumber();
		playerVars.noChangeTechnique = true;
		// Runs under bypass so that the cycle entry points in this class return early if the
		// procedure reaches them.
		runBypassingCustomization(() -> KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, player));
	}

	private static void rememberHotkeySelectionRestore(
		ServerPlayer player,
		NativeSelectionState previousState,
		ActiveCustomEntryState previousActive,
		StoredSelectedMoveState previousSelected,
		CyclerMoveEntry startedMove,
		int techniqueId
	) {
		// Missing arguments store nothing.
		if (player == null || previousState == null || previousActive == null || previousSelected == null || startedMove == null) {
			return;
		}
		CompoundTag rootData = getRootData(player);
		// An existing record is kept, so chained hotkey presses keep the oldest pre-hotkey
		// selection rather than overwriting it with an intermediate one.
		if (rootData.m_128425_(HOTKEY_SELECTION_RESTORE_KEY, 10)) {
			return;
		}

		CompoundTag restoreData = new CompoundTag();
		// ExpectedTechnique and ExpectedSelect identify the selection the hotkey produced, for the
		// ownership check at restore time. Null strings are stored as "" because the string put
		// cannot take null.
		restoreData.m_128405_("ExpectedTechnique", techniqueId);
		restoreData.m_128405_("ExpectedSelect", startedMove.selectNumber());
		restoreData.m_128347_("Select", previousState.selectNumber());
		restoreData.m_128347_("Cost", previousState.cost());
		restoreData.m_128347_("CostOrigin", previousState.costOrigin());
		restoreData.m_128379_("Physical", previousState.physical());
		restoreData.m_128379_("Passive", previousState.passive());
		restoreData.m_128379_("NoChange", previousState.noChange());
		restoreData.m_128379_("UseMainSkill", previousState.useMainSkill());
		restoreData.m_128359_("Name", previousState.name() == null ? "" : previousState.name());
		restoreData.m_128359_("OverlayCost", previousState.overlayCost() == null ? "" : previousState.overlayCost());
		restoreData.m_128359_(
			"OverlayCursePower",
			previousState.overlayCursePower() == null ? "" : previousState.overlayCursePower()
		);
		restoreData.m_128379_("ActiveEntryPresent", previousActive.present());
		restoreData.m_128359_("ActiveEntryId", previousActive.moveId() == null ? "" : previousActive.moveId());
		restoreData.m_128405_("ActiveEntryTechnique", previousActive.techniqueId());
		restoreData.m_128379_("SelectedMovePresent", previousSelected.present());
		restoreData.m_128359_("SelectedMoveId", previousSelected.moveId() == null ? "" : previousSelected.moveId());
		restoreData.m_128405_("SelectedMoveTechnique", previousSelected.techniqueId());
		rootData.m_128365_(HOTKEY_SELECTION_RESTORE_KEY, restoreData);
	}

	private static void restoreStoredSelectedMove(ServerPlayer player, CompoundTag restoreData) {
		int techniqueId = restoreData.m_128451_("SelectedMoveTechnique");
		String moveId = restoreData.m_128461_("SelectedMoveId");
		// A blank or absent id clears the stored selection for the recorded technique rather than
		// writing an empty string.
		if (restoreData.m_128471_("SelectedMovePresent") && !moveId.isBlank()) {
			setSelectedMoveId(player, techniqueId, moveId);
		} else {
			clearSelectedMoveId(player, techniqueId);
		}
	}

	private static void restoreActiveEntry(ServerPlayer player, CompoundTag restoreData) {
		CompoundTag rootData = getRootData(player);
		String moveId = restoreData.m_128461_("ActiveEntryId");
		// Mirrors ActiveCustomEntryState.restore, but reads the values from the NBT record.
		if (restoreData.m_128471_("ActiveEntryPresent") && !moveId.isBlank()) {
			rootData.m_128359_(ACTIVE_ENTRY_KEY, moveId);
			rootData.m_128405_(ACTIVE_TECHNIQUE_KEY, restoreData.m_128451_("ActiveEntryTechnique"));
		} else {
			rootData.m_128473_(ACTIVE_ENTRY_KEY);
			rootData.m_128473_(ACTIVE_TECHNIQUE_KEY);
		}
	}

	private static boolean startConfiguredNativeMove(LevelAccessor world, double x, double y, double z,
		ServerPlayer player, JujutsucraftModVariables.PlayerVariables playerVars, CyclerMoveEntry move,
		boolean useMainSkill) {
		// A stunned player gets the don't-use message and false.
		if (TechniqueCooldownService.isStunned(player)) {
			TechniqueCooldownService.sendDontUseMessage(player);
			return false;
		}

		// A non-physical start clears any tracked native physical runtime before the selection
		// changes.
		if (!move.physical()) {
			TechniqueCooldownService.clearActiveNativePhysicalRuntime(player);
		}
		clearActiveCustomEntry(player);
		playerVars.use_mainSkill = useMainSkill;
		playerVars.PlayerSelectCurseTechnique = move.selectNumber();
		playerVars.noChangeTechnique = true;
		runBypassingCustomization(() -> KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, player));
		// A select number that moves away means the change procedure refused; false is returned
		// and the caller reverts.
		if (Math.round(playerVars.PlayerSelectCurseTechnique) != move.selectNumber()) {
			return false;
		}
		// Once the change is accepted, a non-physical move cancels any active shared physical
		// move.
		if (!move.physical() && SharedTechniqueMoveHandler.hasActivePhysicalMove(player)) {
			SharedTechniqueMoveHandler.cancelActiveMove(player);
		}
		// The tracking id has the form "native:<technique>:<select>", which differs from the
		// cycler's "native:<select>". Selects 0 to 2 are flagged as basic attacks. The start
		// procedure runs inside startNativeCyclerMove, whose result becomes the preserve flag for
		// callers.
		int expectedCooldownTicks = resolveNativeTechniqueCooldownTicks(playerVars, move);
		return TechniqueCooldownService.startNativeCyclerMove(
			player,
			"native:" + getCurrentTechniqueId(playerVars) + ":" + move.selectNumber(),
			move.physical(),
			move.selectNumber() >= 0 && move.selectNumber() <= 2,
			expectedCooldownTicks,
			() -> runBypassingCustomization(
				() -> KeyStartTechniqueOnKeyPressedProcedure.execute(world, x, y, z, player)
			)
		);
	}

	private static int resolveNativeTechniqueCooldownTicks(
		JujutsucraftModVariables.PlayerVariables playerVars,
		CyclerMoveEntry move
	) {
		// Technique 7 with select 19 is fixed at 100 ticks. Physical moves get 0. Others get half
		// the base cost, rounded, with a floor of 20: base 100 gives 50, and base 30 gives 15,
		// which is raised to 20.
		if (getCurrentTechniqueId(playerVars) == 7
			&& move.selectNumber() == 19) {
			return 100;
		}

		if (move.physical()) {
			return 0;
		}

		return Math.max((int) Math.round(move.baseCost() / 2.0D), 20);
	}

	public static void restoreSelectedCustomMoveDisplay(ServerPlayer player) {
		TechniqueMoveRegistry.restoreSelectedCustomMoveDisplay(player);
	}

	private static void applyCustomMoveDisplay(ServerPlayer player, CyclerMoveEntry move) {
		// Writes the custom move as the visible selection, with noChangeTechnique cleared and the
		// overlay labels set, and syncs the variables. Nothing happens if the capability is
		// missing.
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVars -> {
			double displayedCost = computeCustomMoveDisplayCost(player, move);
			playerVars.PlayerSelectCurseTechnique = move.selectNumber();
			playerVars.PlayerSelectCurseTechniqueCost = displayedCost;
			playerVars.PlayerSelectCurseTechniqueCostOrgin = move.baseCost();
			playerVars.PhysicalAttack = move.physical();
			playerVars.PassiveTechnique = move.passive();
			playerVars.noChangeTechnique = false;
			playerVars.PlayerSelectCurseTechniqueName = move.displayName();
			playerVars.OverlayCost = Component.m_237115_("jujutsu.overlay.cost").getString();
			playerVars.OverlayCursePower = Component.m_237115_("jujutsu.overlay.curse_power").getString();
			playerVars.syncPlayerVariables(player);
		});
	}

	static CyclerMoveEntry buildBorrowedTechniqueMoveEntry(BorrowedTechniqueMove move) {
		// Base and display cost both start from baseCost. The select number is the move's display
		// number, and the entry is marked custom.
		return new CyclerMoveEntry(
			move.id(),
			move.displaySelectNumber(),
			Component.m_237115_(move.translationKey()).getString(),
			move.baseCost(),
			move.baseCost(),
			move.passive(),
			move.physical(),
			true
		);
	}

	static double computeMoveDisplayCostForRegistry(ServerPlayer player, CyclerMoveEntry move) {
		// The rounding steps run in order: star rage (physical moves only, and only without a
		// domain or with Failed set), then SUKUNA_EFFECT halving, then SIX_EYES scaling. Base 50
		// with star rage amplifier 0 gives round(69) = 69, halving gives round(34.5) = 35, six
		// eyes at amplifier 0 gives round(3.5) = 4.
		double finalCost = move.baseCost();
		if (player.m_21023_(JujutsucraftModMobEffects.STAR_RAGE.get())
				&& move.physical()
				&& (!player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
					|| player.getPersistentData().m_128471_("Failed"))) {
			int starRageAmplifier = player.m_21124_(JujutsucraftModMobEffects.STAR_RAGE.get()).m_19564_();
			finalCost = Math.round(finalCost + 10.0D + 9.0D * (starRageAmplifier + 1));
		}

		if (player.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get())) {
			finalCost = Math.round(finalCost * 0.5D);
		}

		if (player.m_21023_(JujutsucraftModMobEffects.SIX_EYES.get())) {
			int sixEyesAmplifier = player.m_21124_(JujutsucraftModMobEffects.SIX_EYES.get()).m_19564_();
			finalCost = Math.round(finalCost * Math.pow(0.1D, sixEyesAmplifier + 1));
		}

		// Entity tags are applied last and without rounding, and movesCostLess30 takes precedence:
		// a cost of 4 becomes 2.8.
		if (player.m_19880_().contains("movesCostLess30")) {
			finalCost *= 0.70D;
		} else if (player.m_19880_().contains("movesCostLess")) {
			finalCost *= 0.75D;
		}

		return finalCost;
	}

	private static double computeCustomMoveDisplayCost(ServerPlayer player, CyclerMoveEntry move) {
		return computeMoveDisplayCostForRegistry(player, move);
	}

	static JujutsucraftModVariables.PlayerVariables getPlayerVariables(ServerPlayer player) {
		// When the capability is missing, a fresh PlayerVariables is returned. Writes to it do not
		// reach the player.
		return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
			.orElse(new JujutsucraftModVariables.PlayerVariables());
	}

	static void applyCustomMoveDisplayForRegistry(ServerPlayer player, CyclerMoveEntry move) {
		applyCustomMoveDisplay(player, move);
	}

	private static void restorePlayerVariables(ServerPlayer player, NativeSelectionState state) {
		// Unlike NativeSelectionState.restore alone, this also syncs the variables to the client.
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVars -> {
			state.restore(playerVars);
			playerVars.syncPlayerVariables(player);
		});
	}

	private static int getCurrentTechniqueId(JujutsucraftModVariables.PlayerVariables playerVars) {
		// The second-technique flag decides which technique field is the current id; the value is
		// rounded to an int.
		return (int) Math.round(playerVars.SecondTechnique ? playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique);
	}

	private static String buildTechniqueLabel(int techniqueId, boolean secondTechnique) {
		// The label depends only on the flag; techniqueId is not used.
		return secondTechnique ? "Second Technique: " : "Technique: ";
	}

	static List<String> readOrder(ServerPlayer player, int techniqueId) {
		CompoundTag techniqueData = getTechniqueData(player, techniqueId);
		// A missing order gives an immutable empty list. Otherwise a new list holds each entry's
		// string value in stored order.
		if (!techniqueData.m_128425_(ORDER_KEY, 9)) {
			return List.of();
		}
		ListTag orderList = techniqueData.m_128437_(ORDER_KEY, 8);
		List<String> orderedIds = new ArrayList<>(orderList.size());
		for (Tag entry : orderList) {
			orderedIds.add(entry.m_7916_());
		}
		return orderedIds;
	}

	private static void writeOrder(ServerPlayer player, int techniqueId, List<String> orderedIds) {
		CompoundTag techniqueData = getTechniqueData(player, techniqueId);
		// The stored list is replaced as a whole with the given ids, in the given order.
		ListTag orderList = new ListTag();
		for (String orderedId : orderedIds) {
			orderList.add(StringTag.m_129297_(orderedId));
		}
		techniqueData.m_128365_(ORDER_KEY, orderList);
	}

	static Set<String> getDisabledIds(ServerPlayer player, int techniqueId) {
		CompoundTag techniqueData = getTechniqueData(player, techniqueId);
		// Returns a new mutable set in both branches, so callers may add to it. Duplicate stored
		// ids collapse.
		if (!techniqueData.m_128425_(DISABLED_KEY, 9)) {
			return new HashSet<>();
		}
		ListTag disabledList = techniqueData.m_128437_(DISABLED_KEY, 8);
		Set<String> disabledIds = new HashSet<>(disabledList.size());
		for (Tag entry : disabledList) {
			disabledIds.add(entry.m_7916_());
		}
		return disabledIds;
	}

	private static void writeDisabledIds(ServerPlayer player, int techniqueId, Set<String> disabledIds) {
		CompoundTag techniqueData = getTechniqueData(player, techniqueId);
		// Replaces the disabled list with the set's contents, in the set's iteration order.
		ListTag disabledList = new ListTag();
		for (String disabledId : disabledIds) {
			disabledList.add(StringTag.m_129297_(disabledId));
		}
		techniqueData.m_128365_(DISABLED_KEY, disabledList);
	}

	static String readConfiguredMainMoveId(ServerPlayer player, int techniqueId) {
		CompoundTag techniqueData = getTechniqueData(player, techniqueId);
		// Returns whatever string is stored under the main-entry key. Unlike getSelectedMoveId, a
		// blank value is not mapped to null.
		return techniqueData.m_128461_(MAIN_ENTRY_KEY);
	}

	static String getSelectedMoveIdForRegistry(ServerPlayer player, int techniqueId) {
		return getSelectedMoveId(player, techniqueId);
	}

	public static String getStoredSelectedMoveId(ServerPlayer player) {
		// Null player gives null; otherwise the stored selection for the current technique.
		return player == null ? null : getSelectedMoveId(player, getCurrentTechniqueId(player));
	}

	static void rememberSelectedMoveForRegistry(ServerPlayer player, int techniqueId, String moveId) {
		setSelectedMoveId(player, techniqueId, moveId);
	}

	static void clearSelectedMoveIdForRegistry(ServerPlayer player, int techniqueId) {
		clearSelectedMoveId(player, techniqueId);
	}

	public static int readHotkeyCode(ServerPlayer player, int techniqueId, String moveId) {
		// -1 stands for "no hotkey" for a blank id, a missing hotkey map, or an entry that is not
		// an int tag.
		if (moveId == null || moveId.isBlank()) {
			return -1;
		}
		CompoundTag techniqueData = getTechniqueData(player, techniqueId);
		if (!techniqueData.m_128425_(HOTKEYS_KEY, 10)) {
			return -1;
		}
		CompoundTag hotkeys = techniqueData.m_128469_(HOTKEYS_KEY);
		return hotkeys.m_128425_(moveId, 3) ? hotkeys.m_128451_(moveId) : -1;
	}

	/**
	 * Binds a key to a move from the editor list of the current technique; unknown ids change
	 * nothing. keyCode -1 unbinds.
	 */
	public static void bindMoveHotkey(ServerPlayer player, String moveId, int keyCode) {
		if (player == null || moveId == null || moveId.isBlank()) {
			return;
		}

		int techniqueId = getCurrentTechniqueId(player);
		List<CyclerMoveEntry> editorMoves =
			CyclerMoveListService.getEditorOrderedMoves(player, player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), techniqueId);
		if (editorMoves.stream().noneMatch(move -> move.id().equals(moveId))) {
			return;
		}

		CompoundTag techniqueData = getTechniqueData(player, techniqueId);
		CompoundTag hotkeys = techniqueData.m_128425_(HOTKEYS_KEY, 10)
			? techniqueData.m_128469_(HOTKEYS_KEY)
			: new CompoundTag();

		// Domain activate and cancel share one key, so they never displace each other.
		for (String existingMoveId : List.copyOf(hotkeys.m_128431_())) {
			// The loop first drops the move's own old binding and every other move on the same
			// key. Binding native:5 to K where native:3 already has K removes native:3 first.
			boolean isDomainPair = ("native:20".equals(existingMoveId) && "native:21".equals(moveId))
				|| ("native:21".equals(existingMoveId) && "native:20".equals(moveId));
			if (existingMoveId.equals(moveId)
				|| (!isDomainPair && keyCode != -1 && hotkeys.m_128451_(existingMoveId) == keyCode)) {
				hotkeys.m_128473_(existingMoveId);
			}
		}

		// Binding native:20 also binds native:21 to the same key. Unbinding native:20 also removes
		// native:21. An empty map is removed entirely rather than stored empty.
		if (keyCode != -1) {
			hotkeys.m_128405_(moveId, keyCode);
			if ("native:20".equals(moveId)) {
				hotkeys.m_128405_("native:21", keyCode);
			}
		} else if ("native:20".equals(moveId)) {
			hotkeys.m_128473_("native:21");
		}

		if (hotkeys.m_128431_().isEmpty()) {
			techniqueData.m_128473_(HOTKEYS_KEY);
		} else {
			techniqueData.m_128365_(HOTKEYS_KEY, hotkeys);
		}
	}

	public static boolean isOverlayVisible(ServerPlayer player) {
		// Visible unless a stored flag says otherwise, so a player with no stored flag sees the
		// overlay.
		return !getRootData(player).m_128425_(OVERLAY_VISIBLE_KEY, 1)
			|| getRootData(player).m_128471_(OVERLAY_VISIBLE_KEY);
	}

	private static void writeConfiguredMainMoveId(ServerPlayer player, int techniqueId, String moveId) {
		getTechniqueData(player, techniqueId).m_128359_(MAIN_ENTRY_KEY, moveId);
	}

	static void clearConfiguredMainMove(ServerPlayer player, int techniqueId) {
		getTechniqueData(player, techniqueId).m_128473_(MAIN_ENTRY_KEY);
	}

	private static String getSelectedMoveId(ServerPlayer player, int techniqueId) {
		// Blank stored ids, including a missing key, are reported as null.
		String moveId = getTechniqueData(player, techniqueId).m_128461_(SELECTED_MOVE_KEY);
		return moveId.isBlank() ? null : moveId;
	}

	private static void setSelectedMoveId(ServerPlayer player, int techniqueId, String moveId) {
		CompoundTag techniqueData = getTechniqueData(player, techniqueId);
		// Null or blank ids remove the key, so a blank string is never stored.
		if (moveId == null || moveId.isBlank()) {
			techniqueData.m_128473_(SELECTED_MOVE_KEY);
			return;
		}
		techniqueData.m_128359_(SELECTED_MOVE_KEY, moveId);
	}

	private static void clearSelectedMoveId(ServerPlayer player, int techniqueId) {
		getTechniqueData(player, techniqueId).m_128473_(SELECTED_MOVE_KEY);
	}

	static CompoundTag getRootDataForRegistry(ServerPlayer player) {
		return getRootData(player);
	}

	static CompoundTag getRootData(ServerPlayer player) {
		// Creates an empty root compound when none is present, so even read-only callers add the
		// tag.
		CompoundTag persistentData = player.getPersistentData();
		if (!persistentData.m_128425_(ROOT_TAG, 10)) {
			persistentData.m_128365_(ROOT_TAG, new CompoundTag());
		}
		return persistentData.m_128469_(ROOT_TAG);
	}

	public static void copyPersistentData(Entity original, Entity replacement) {
		// Null arguments, or an original with no root compound, leave the replacement unchanged.
		// Otherwise the root becomes the result of m_6426_ on the original root tag.
		if (original == null || replacement == null) {
			return;
		}

		CompoundTag originalData = original.getPersistentData();
		if (originalData.m_128425_(ROOT_TAG, 10)) {
			replacement.getPersistentData().m_128365_(ROOT_TAG, originalData.m_128469_(ROOT_TAG).m_6426_());
		}
	}

	private static CompoundTag getTechniqueData(ServerPlayer player, int techniqueId) {
		// Like getRootData, this creates the per-technique compound on first access.
		CompoundTag rootData = getRootData(player);
		String techniqueKey = techniqueKey(techniqueId);
		if (!rootData.m_128425_(techniqueKey, 10)) {
			rootData.m_128365_(techniqueKey, new CompoundTag());
		}
		return rootData.m_128469_(techniqueKey);
	}

	static void setActiveCustomEntryForRegistry(ServerPlayer player, int techniqueId, String moveId) {
		setActiveCustomEntry(player, techniqueId, moveId);
	}

	private static void setActiveCustomEntry(ServerPlayer player, int techniqueId, String moveId) {
		// Stores the id and its technique together so that getActiveCustomEntryId can check both.
		CompoundTag rootData = getRootData(player);
		rootData.m_128359_(ACTIVE_ENTRY_KEY, moveId);
		rootData.m_128405_(ACTIVE_TECHNIQUE_KEY, techniqueId);
	}

	static void clearActiveCustomEntry(ServerPlayer player) {
		CompoundTag rootData = getRootData(player);
		rootData.m_128473_(ACTIVE_ENTRY_KEY);
		rootData.m_128473_(ACTIVE_TECHNIQUE_KEY);
	}

	static String getActiveCustomEntryId(ServerPlayer player, int techniqueId) {
		CompoundTag data = getRootData(player);
		// An entry recorded for another technique is ignored; a blank id counts as none.
		if (data.m_128451_(ACTIVE_TECHNIQUE_KEY) != techniqueId) {
			return null;
		}
		String activeEntryId = data.m_128461_(ACTIVE_ENTRY_KEY);
		return activeEntryId.isBlank() ? null : activeEntryId;
	}

	static String getActiveEntryKeyForRegistry() {
		return ACTIVE_ENTRY_KEY;
	}

	static String getActiveTechniqueKeyForRegistry() {
		return ACTIVE_TECHNIQUE_KEY;
	}

	private static void rememberClientTechniqueContext(ServerPlayer player) {
		// Writes the same six values that syncIfTechniqueContextChanged compares; a null name is
		// stored as "".
		JujutsucraftModVariables.PlayerVariables playerVars = getPlayerVariables(player);
		CompoundTag rootData = getRootData(player);
		rootData.m_128405_(CLIENT_SYNC_TECHNIQUE_KEY, getCurrentTechniqueId(playerVars));
		rootData.m_128379_(CLIENT_SYNC_SECOND_KEY, playerVars.SecondTechnique);
		rootData.m_128347_(CLIENT_SYNC_SELECT_KEY, playerVars.PlayerSelectCurseTechnique);
		rootData.m_128359_(CLIENT_SYNC_NAME_KEY, playerVars.PlayerSelectCurseTechniqueName == null ? "" : playerVars.PlayerSelectCurseTechniqueName);
		rootData.m_128379_(CLIENT_SYNC_PASSIVE_KEY, playerVars.PassiveTechnique);
		rootData.m_128379_(CLIENT_SYNC_PHYSICAL_KEY, playerVars.PhysicalAttack);
	}

	private static String techniqueKey(int techniqueId) {
		return "technique_" + techniqueId;
	}

	static String nativeMoveId(int selectNumber) {
		// Cycler ids take the form "native:<select>", for example nativeMoveId(7) is "native:7".
		return "native:" + selectNumber;
	}

	private static boolean isDomainMoveId(String moveId) {
		return "native:20".equals(moveId);
	}

	static int parseNativeMoveSelectNumber(String moveId) {
		// "native:12" gives 12. "native:7:3", "native:" and non-native ids give -1. A negative
		// suffix parses as a negative number, which callers treat like not-native.
		if (moveId == null || !moveId.startsWith("native:")) {
			return -1;
		}
		try {
			return Integer.parseInt(moveId.substring("native:".length()));
		} catch (NumberFormatException exception) {
			return -1;
		}
	}

	static String resolveDefaultMainMoveId(ServerPlayer player, int techniqueId) {
		// With no default main move, returns "" rather than null.
		int defaultSelectNumber = getDefaultMainSelectNumber(player, techniqueId);
		return defaultSelectNumber >= 0 ? nativeMoveId(defaultSelectNumber) : "";
	}

	/**
	 * Whether a move can be the main-skill hotkey: custom moves always,
	 * native moves except domain activation (20) and domain cancel (21).
	 */
	public static boolean isMainHotkeyEligible(CyclerMoveEntry move) {
		// A null move is not eligible.
		if (move == null) {
			return false;
		}
		if (move.custom()) {
			return true;
		}
		int select = move.selectNumber();
		return select != 20 && select != 21;
	}

	private static int getDefaultMainSelectNumber(ServerPlayer player, int techniqueId) {
		// Only technique id -1 has a default main move. It is 7 when PHYSICAL_GIFTED_EFFECT is
		// present with amplifier above 0, and 1 otherwise; other techniques get -1.
		if (techniqueId != -1) {
			return -1;
		}
		if (player.m_21023_(JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get())
			&& player.m_21124_(JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get()) != null
			&& player.m_21124_(JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get()).m_19564_() > 0) {
			return 7;
		}
		return 1;
	}

	private static void withBypass(Runnable action) {
		// Increments before running and decrements in finally, so an exception inside the action
		// still lowers the depth. The max(0, ...) keeps the counter from going negative.
		BYPASS_DEPTH.set(BYPASS_DEPTH.get() + 1);
		try {
			action.run();
		} finally {
			BYPASS_DEPTH.set(Math.max(0, BYPASS_DEPTH.get() - 1));
		}
	}

	private static void withProbeBypass(Runnable action) {
		// Raises both counters, so probes are skipped by checks on either shouldBypass or
		// isProbing. They are lowered in reverse order.
		BYPASS_DEPTH.set(BYPASS_DEPTH.get() + 1);
		PROBE_DEPTH.set(PROBE_DEPTH.get() + 1);
		try {
			action.run();
		} finally {
			PROBE_DEPTH.set(Math.max(0, PROBE_DEPTH.get() - 1));
			BYPASS_DEPTH.set(Math.max(0, BYPASS_DEPTH.get() - 1));
		}
	}

	/**
	 * Snapshot of the root-level active entry. It counts as present only when the stored id is
	 * non-blank.
	 */
	private record ActiveCustomEntryState(boolean present, String moveId, int techniqueId) {
		private static ActiveCustomEntryState capture(ServerPlayer player) {
			CompoundTag rootData = CyclerCustomizationService.getRootData(player);
			String moveId = rootData.m_128461_(ACTIVE_ENTRY_KEY);
			return new ActiveCustomEntryState(
				!moveId.isBlank(),
				moveId,
				rootData.m_128451_(ACTIVE_TECHNIQUE_KEY)
			);
		}

		private void restore(ServerPlayer player) {
			CompoundTag rootData = CyclerCustomizationService.getRootData(player);
			// Absent or blank ids remove both keys, so restoring a missing entry clears one that
			// was set in the meantime.
			if (!present || moveId == null || moveId.isBlank()) {
				rootData.m_128473_(ACTIVE_ENTRY_KEY);
				rootData.m_128473_(ACTIVE_TECHNIQUE_KEY);
				return;
			}
			rootData.m_128359_(ACTIVE_ENTRY_KEY, moveId);
			rootData.m_128405_(ACTIVE_TECHNIQUE_KEY, techniqueId);
		}
	}

	/**
	 * Snapshot of the stored selection for one technique. Restoring writes it back, or clears it
	 * when it was absent.
	 */
	private record StoredSelectedMoveState(boolean present, String moveId, int techniqueId) {
		private static StoredSelectedMoveState capture(ServerPlayer player, int techniqueId) {
			String moveId = CyclerCustomizationService.getSelectedMoveId(player, techniqueId);
			return new StoredSelectedMoveState(moveId != null && !moveId.isBlank(), moveId, techniqueId);
		}

		private void restore(ServerPlayer player) {
			if (!present || moveId == null || moveId.isBlank()) {
				CyclerCustomizationService.clearSelectedMoveId(player, techniqueId);
				return;
			}
			CyclerCustomizationService.setSelectedMoveId(player, techniqueId, moveId);
		}
	}

	/**
	 * Copies the player-variable fields that selection code here writes: both technique ids, the
	 * second-technique flag, select number, costs, flags, name and overlay labels.
	 */
	private record NativeSelectionState(
		double technique1,
		double technique2,
		boolean secondTechnique,
		double selectNumber,
		double cost,
		double costOrigin,
		boolean physical,
		boolean passive,
		boolean noChange,
		boolean useMainSkill,
		String name,
		String overlayCost,
		String overlayCursePower
	) {
		private static NativeSelectionState capture(JujutsucraftModVariables.PlayerVariables playerVars) {
			return new NativeSelectionState(
				playerVars.PlayerCurseTechnique,
				playerVars.PlayerCurseTechnique2,
				playerVars.SecondTechnique,
				playerVars.PlayerSelectCurseTechnique,
				playerVars.PlayerSelectCurseTechniqueCost,
				playerVars.PlayerSelectCurseTechniqueCostOrgin,
				playerVars.PhysicalAttack,
				playerVars.PassiveTechnique,
				playerVars.noChangeTechnique,
				playerVars.use_mainSkill,
				playerVars.PlayerSelectCurseTechniqueName,
				playerVars.OverlayCost,
				playerVars.OverlayCursePower
			);
		}

		/**
		 * Writes every captured field back without syncing; restorePlayerVariables adds the sync
		 * on the server.
		 */
		private void restore(JujutsucraftModVariables.PlayerVariables playerVars) {
			playerVars.PlayerCurseTechnique = technique1;
			playerVars.PlayerCurseTechnique2 = technique2;
			playerVars.SecondTechnique = secondTechnique;
			playerVars.PlayerSelectCurseTechnique = selectNumber;
			playerVars.PlayerSelectCurseTechniqueCost = cost;
			playerVars.PlayerSelectCurseTechniqueCostOrgin = costOrigin;
			playerVars.PhysicalAttack = physical;
			playerVars.PassiveTechnique = passive;
			playerVars.noChangeTechnique = noChange;
			playerVars.use_mainSkill = useMainSkill;
			playerVars.PlayerSelectCurseTechniqueName = name;
			playerVars.OverlayCost = overlayCost;
			playerVars.OverlayCursePower = overlayCursePower;
		}
	}
}
