/*
 * Keeps the client's copy of the latest cycler snapshot and answers HUD and input queries from it.
 * handleSnapshot stores the snapshot with the game time it arrived at, and cooldown getters
 * subtract the ticks elapsed since then, so counts run down between snapshots without new packets.
 * A second map of locally recorded cooldowns, filled by recordLocalMoveCooldown, is read
 * alongside, and the larger value is shown. Move ids of the form native:N are parsed to sort moves
 * into domain, default physical, physical, passive and cursed technique groups. Logging out resets
 * all three pieces of state.
 */
package com.lanlaza.cursedkeys.client;

import com.lanlaza.cursedkeys.CursedKeysMod;
import com.lanlaza.cursedkeys.cycler.CyclerMoveSnapshot;
import com.lanlaza.cursedkeys.cycler.CyclerSnapshot;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = CursedKeysMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CyclerClientState {
	/**
	 * Never null here: it starts as CyclerSnapshot.empty() and is reset to it on logout.
	 */
	private static CyclerSnapshot latestSnapshot = CyclerSnapshot.empty();
	/**
	 * Game time when latestSnapshot arrived; Long.MIN_VALUE means unknown, which makes
	 * getElapsedSnapshotTicks report 0 so snapshot cooldowns are shown unreduced.
	 */
	private static long snapshotClientGameTime = Long.MIN_VALUE;
	/**
	 * Maps a move id to the absolute game time at which its local cooldown ends; entries are
	 * dropped lazily, when read after expiry or when a new snapshot prunes them.
	 */
	private static final Map<String, Long> LOCAL_COOLDOWNS_UNTIL = new HashMap<>();

	/**
	 * If f_91080_ already holds a CyclerScreen, it is updated in place; with openScreen false that
	 * is the whole effect, with openScreen true a fresh CyclerScreen replaces it. With no cycler
	 * screen showing and openScreen false, only the stored state changes.
	 */
	public static void handleSnapshot(CyclerSnapshot snapshot, boolean openScreen) {
		latestSnapshot = snapshot;
		Minecraft minecraft = Minecraft.m_91087_();
		snapshotClientGameTime = resolveClientGameTime(minecraft);
		pruneLocalCooldowns(snapshotClientGameTime);
		if (minecraft.f_91080_ instanceof CyclerScreen cyclerScreen) {
			cyclerScreen.updateSnapshot(snapshot);
			if (!openScreen) {
				return;
			}
		}
		if (openScreen) {
			minecraft.m_91152_(new CyclerScreen(snapshot));
		}
	}

	@SubscribeEvent
	public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		latestSnapshot = CyclerSnapshot.empty();
		snapshotClientGameTime = Long.MIN_VALUE;
		LOCAL_COOLDOWNS_UNTIL.clear();
	}

	public static boolean isOverlayVisible() {
		return latestSnapshot.overlayVisible();
	}

	public static boolean hasSelectedMove() {
		return getSelectedMove().isPresent();
	}

	public static Optional<CyclerMoveSnapshot> getSelectedMoveSnapshot() {
		return getSelectedMove();
	}

	/**
	 * Gives an empty string, not null, when nothing is selected; getSelectedMoveDisplayName
	 * follows the same rule.
	 */
	public static String getSelectedMoveId() {
		return getSelectedMove().map(CyclerMoveSnapshot::id).orElse("");
	}

	public static String getSelectedMoveDisplayName() {
		return getSelectedMove().map(CyclerMoveSnapshot::displayName).orElse("");
	}

	/**
	 * Prefers the live cost from the player capability when the selected move is the native
	 * technique chosen there, otherwise the snapshot's displayCost; 0 with no selection.
	 */
	public static int getSelectedMoveDisplayCost() {
		return getSelectedMove().map(CyclerClientState::resolveDisplayedCost).orElse(0);
	}

	/**
	 * Null or blank ids never match; if ids repeat, the first in snapshot order wins.
	 */
	public static Optional<CyclerMoveSnapshot> getMove(String moveId) {
		if (moveId == null || moveId.isBlank())
			return Optional.empty();
		return latestSnapshot.moves().stream()
				.filter(move -> move.id().equals(moveId))
				.findFirst();
	}

	/**
	 * If several moves carry the main hotkey flag, the first in snapshot order is returned.
	 */
	public static Optional<CyclerMoveSnapshot> getMainMove() {
		return latestSnapshot.moves().stream()
				.filter(CyclerMoveSnapshot::mainHotkey)
				.findFirst();
	}

	/**
	 * The icon tests are not mutually exclusive: domain and passive ignore the physical flag,
	 * while cursed means none of the others. Example: physical native:1 is a default icon,
	 * physical native:5 a physical icon.
	 */
	public static boolean isSelectedMoveDomainIcon() {
		return getSelectedMove().map(move -> "native:20".equals(move.id())).orElse(false);
	}

	public static boolean isSelectedMoveDefaultIcon() {
		return getSelectedMove().map(move -> move.physical() && isNativeSelectInRange(move.id(), 0, 2)).orElse(false);
	}

	public static boolean isSelectedMovePhysicalIcon() {
		return getSelectedMove().map(move -> move.physical() && !isNativeSelectInRange(move.id(), 0, 2)).orElse(false);
	}

	public static boolean isSelectedMovePassiveIcon() {
		return getSelectedMove().map(CyclerMoveSnapshot::passive).orElse(false);
	}

	public static boolean isSelectedMoveCursedIcon() {
		return getSelectedMove()
				.map(move -> !isDomainMove(move) && !isDefaultPhysicalMove(move) && !move.physical() && !move.passive())
				.orElse(false);
	}

	public static int getSelectedMoveCooldownTicks() {
		return getSelectedMove().map(CyclerClientState::getDisplayedRemainingCooldownTicks).orElse(0);
	}

	public static int getMoveCooldownTicks(CyclerMoveSnapshot move) {
		return getDisplayedRemainingCooldownTicks(move);
	}

	/**
	 * Stored as an end time: recorded at time 1000 for 60 ticks it ends at 1060 and reads 15 at
	 * time 1045. Ignored for a blank id, a non-positive length or an unknown game time; a later
	 * call for the same id overwrites the end time.
	 */
	public static void recordLocalMoveCooldown(String moveId, int cooldownTicks) {
		Minecraft minecraft = Minecraft.m_91087_();
		long gameTime = resolveClientGameTime(minecraft);
		if (moveId == null || moveId.isBlank() || cooldownTicks <= 0 || gameTime == Long.MIN_VALUE)
			return;
		LOCAL_COOLDOWNS_UNTIL.put(moveId, gameTime + cooldownTicks);
	}

	public static boolean hasSelectedPhysicalMove() {
		return getSelectedMove().filter(CyclerMoveSnapshot::physical).isPresent();
	}

	public static int getSelectedPhysicalMoveCooldownTicks() {
		return getSelectedMove()
				.filter(CyclerMoveSnapshot::physical)
				.map(CyclerClientState::getDisplayedRemainingCooldownTicks)
				.orElse(0);
	}

	/**
	 * Takes the largest displayed cooldown among moves passing the same test as
	 * isCursedTechniqueMove. Only when all of those read 0 does it fall back to m_19557_ of the
	 * player's UNSTABLE effect, and only while DOMAIN_EXPANSION is absent.
	 */
	public static int getDomainCooldownTicksForDisplay() {
		int snapshotMax = latestSnapshot.moves().stream()
				.filter(m -> !m.physical() && !m.passive() && !m.custom())
				.filter(m -> {
					String id = m.id();
					if (!id.startsWith("native:")) return false;
					try {
						int n = Integer.parseInt(id.substring("native:".length()));
						return n > 2 && n != 20 && n != 21;
					} catch (NumberFormatException e) {
						return false;
					}
				})
				.mapToInt(CyclerClientState::getDisplayedRemainingCooldownTicks)
				.max()
				.orElse(0);
		if (snapshotMax > 0)
			return snapshotMax;
		// Fall back to the unstable effect while no domain expansion is active
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ != null
				&& minecraft.f_91074_.m_21023_(JujutsucraftModMobEffects.UNSTABLE.get())
				&& !minecraft.f_91074_.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
			return minecraft.f_91074_.m_21124_(JujutsucraftModMobEffects.UNSTABLE.get()).m_19557_();
		}
		return 0;
	}

	/**
	 * True only for native:N with N of 3 or more, except 20 and 21; native:7 passes, while
	 * native:2, native:20 and native:abc fail. Physical, passive and custom moves are rejected
	 * before parsing.
	 */
	public static boolean isCursedTechniqueMove(CyclerMoveSnapshot move) {
		if (move == null || move.physical() || move.passive() || move.custom())
			return false;
		String id = move.id();
		if (!id.startsWith("native:"))
			return false;
		try {
			int n = Integer.parseInt(id.substring("native:".length()));
			return n > 2 && n != 20 && n != 21;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Counted down locally: raw 40 with 15 ticks since the snapshot gives 25, and it floors at 0.
	 */
	public static int getNativeCombatCooldownTicks() {
		int raw = latestSnapshot.nativeCombatCooldownTicks();
		if (raw <= 0)
			return 0;
		return Math.max(0, raw - getElapsedSnapshotTicks());
	}

	/**
	 * First move bound to keyCode in snapshot order, or an empty string when none is.
	 */
	public static String getMoveIdForHotkey(int keyCode) {
		return latestSnapshot.moves().stream()
				.filter(move -> move.hotkeyCode() == keyCode)
				.map(CyclerMoveSnapshot::id)
				.findFirst()
				.orElse("");
	}

	public static String getEffectiveMoveIdForHotkey(int keyCode) {
		String moveId = getMoveIdForHotkey(keyCode);
		// While a domain is expanded, the domain hotkey triggers the cancel move if available
		if ("native:20".equals(moveId)) {
			Minecraft minecraft = Minecraft.m_91087_();
			if (minecraft.f_91074_ != null && minecraft.f_91074_.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
				String cancelId = "native:21";
				// When the snapshot has no native:21 move, native:20 itself is returned, so the
				// key still maps to the domain move.
				boolean cancelAvailable = latestSnapshot.moves().stream().anyMatch(m -> cancelId.equals(m.id()));
				if (cancelAvailable)
					return cancelId;
			}
		}
		return moveId;
	}

	/**
	 * Moves with a negative hotkey code that is not a mouse code are left out, except the domain
	 * move, which is listed even when unbound.
	 */
	public static List<HudOffMoveEntry> getHudOffMoveEntries() {
		List<HudOffMoveEntry> entries = new ArrayList<>();
		for (CyclerMoveSnapshot move : latestSnapshot.moves()) {
			int remainingTicks = getDisplayedRemainingCooldownTicks(move);
			if (move.hotkeyCode() < 0 && !CyclerScreen.isMouseCode(move.hotkeyCode()) && !isDomainMove(move))
				continue;
			entries.add(new HudOffMoveEntry(
					move.displayName(),
					remainingTicks,
					move.selected(),
					getHudOffBindingLabel(move),
					move.hotkeyCode(),
					move.mainHotkey(),
					move.usable()));
		}
		return entries;
	}

	/**
	 * Unbound moves get an empty label; others get the key or mouse name cut to its first 7
	 * characters.
	 */
	private static String getHudOffBindingLabel(CyclerMoveSnapshot move) {
		if (move.hotkeyCode() < 0 && !CyclerScreen.isMouseCode(move.hotkeyCode()))
			return "";
		return shortenHotkeyLabel(formatHotkeyLabel(move.hotkeyCode()));
	}

	/**
	 * Mouse codes are checked first because the branch below turns any negative code into an empty
	 * string; buttons past the third show as M plus a one-based number, so button 4 gives M5.
	 */
	private static String formatHotkeyLabel(int keyCode) {
		if (CyclerScreen.isMouseCode(keyCode)) {
			int btn = CyclerScreen.decodeMouseButton(keyCode);
			return switch (btn) {
				case 0 -> "LMB";
				case 1 -> "RMB";
				case 2 -> "MMB";
				default -> "M" + (btn + 1);
			};
		}
		return keyCode < 0 ? "" : InputConstants.m_84827_(keyCode, -1).m_84875_().getString();
	}

	private static String shortenHotkeyLabel(String label) {
		if (label == null || label.isBlank())
			return "";
		return label.length() > 7 ? label.substring(0, 7) : label;
	}

	/**
	 * Every selected-move query goes through here; if several moves are flagged selected, the
	 * first in snapshot order wins.
	 */
	private static Optional<CyclerMoveSnapshot> getSelectedMove() {
		return latestSnapshot.moves().stream()
				.filter(CyclerMoveSnapshot::selected)
				.findFirst();
	}

	private static int resolveDisplayedCost(CyclerMoveSnapshot move) {
		Optional<Integer> liveNativeCost = resolveLiveNativeDisplayedCost(move);
		return liveNativeCost.isPresent() ? liveNativeCost.get() : move.displayCost();
	}

	// Live cost from the player's capability, only when the move is the currently selected native technique
	private static Optional<Integer> resolveLiveNativeDisplayedCost(CyclerMoveSnapshot move) {
		// Custom moves and ids without a parsable native index give no live cost, and neither does
		// a missing player.
		if (move == null || move.custom())
			return Optional.empty();
		int select = parseNativeSelect(move.id());
		if (select < 0)
			return Optional.empty();
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null)
			return Optional.empty();
		// Both capability values are rounded before use, and the cost is clamped at 0, so 12.6
		// becomes 13 and -3 becomes 0.
		return minecraft.f_91074_
				.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.filter(variables -> Math.round(variables.PlayerSelectCurseTechnique) == select)
				.map(variables -> Math.max(0, (int) Math.round(variables.PlayerSelectCurseTechniqueCost)));
	}

	/**
	 * Returns -1 for ids that are not native:N with a parsable N; the caller treats any negative
	 * result as no match.
	 */
	private static int parseNativeSelect(String moveId) {
		if (moveId == null || !moveId.startsWith("native:"))
			return -1;
		try {
			return Integer.parseInt(moveId.substring("native:".length()));
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}
	private static boolean isDomainMove(CyclerMoveSnapshot move) {
		return "native:20".equals(move.id());
	}
	private static boolean isDefaultPhysicalMove(CyclerMoveSnapshot move) {
		return move.physical() && isNativeSelectInRange(move.id(), 0, 2);
	}

	private static boolean isNativeSelectInRange(String moveId, int minInclusive, int maxInclusive) {
		if (moveId == null || !moveId.startsWith("native:"))
			return false;
		try {
			int select = Integer.parseInt(moveId.substring("native:".length()));
			return select >= minInclusive && select <= maxInclusive;
		} catch (NumberFormatException ignored) {
			return false;
		}
	}

	/**
	 * Physical moves with native index 0 to 2 always show 0. Other moves show the larger of the
	 * local cooldown and the snapshot value less elapsed ticks: snapshot 100, 30 ticks elapsed,
	 * local 50 gives 70. For the domain move, a longer UNSTABLE effect duration can raise the
	 * result further.
	 */
	private static int getDisplayedRemainingCooldownTicks(CyclerMoveSnapshot move) {
		if (move == null) return 0;

		int localCooldown = getLocalRemainingCooldownTicks(move.id());
		if (move.physical()) {
			return isDefaultPhysicalMove(move)
					? 0
					: Math.max(localCooldown, Math.max(0, move.remainingCooldownTicks() - getElapsedSnapshotTicks()));
		}
		int moveCooldown = Math.max(localCooldown, Math.max(0, move.remainingCooldownTicks() - getElapsedSnapshotTicks()));
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null) return moveCooldown;
		boolean showUnstableCooldown = isDomainMove(move) && minecraft.f_91074_.m_21023_(JujutsucraftModMobEffects.UNSTABLE.get());
		int unstableCooldown = showUnstableCooldown
				? minecraft.f_91074_.m_21124_(JujutsucraftModMobEffects.UNSTABLE.get()).m_19557_()
				: 0;
		return Math.max(moveCooldown, unstableCooldown);
	}

	/**
	 * Returns 0 when the snapshot time is unknown or the current time is earlier than it (an
	 * unknown current time is Long.MIN_VALUE and so also earlier), and caps the gap at
	 * Integer.MAX_VALUE.
	 */
	private static int getElapsedSnapshotTicks() {
		Minecraft minecraft = Minecraft.m_91087_();
		long currentGameTime = resolveClientGameTime(minecraft);
		if (snapshotClientGameTime == Long.MIN_VALUE || currentGameTime < snapshotClientGameTime)
			return 0;
		long elapsed = currentGameTime - snapshotClientGameTime;
		return elapsed > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) elapsed;
	}

	/**
	 * Long.MIN_VALUE is the shared marker for a missing client or a missing f_91073_; callers test
	 * for it before subtracting.
	 */
	private static long resolveClientGameTime(Minecraft minecraft) {
		return minecraft == null || minecraft.f_91073_ == null ? Long.MIN_VALUE : minecraft.f_91073_.m_46467_();
	}

	/**
	 * Reading an expired entry removes it, so an entry read at or after its end time is cleared.
	 */
	private static int getLocalRemainingCooldownTicks(String moveId) {
		if (moveId == null || moveId.isBlank())
			return 0;
		Minecraft minecraft = Minecraft.m_91087_();
		long gameTime = resolveClientGameTime(minecraft);
		if (gameTime == Long.MIN_VALUE)
			return 0;
		Long cooldownUntil = LOCAL_COOLDOWNS_UNTIL.get(moveId);
		if (cooldownUntil == null)
			return 0;
		long remaining = cooldownUntil - gameTime;
		if (remaining <= 0L) {
			LOCAL_COOLDOWNS_UNTIL.remove(moveId);
			return 0;
		}
		return remaining > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) remaining;
	}

	private static void pruneLocalCooldowns(long gameTime) {
		if (gameTime == Long.MIN_VALUE)
			return;
		LOCAL_COOLDOWNS_UNTIL.entrySet().removeIf(entry -> entry.getValue() <= gameTime);
	}

	/**
	 * One flattened row per move, built by getHudOffMoveEntries; bindingLabel is already shortened
	 * and remainingTicks already counted down.
	 */
	public record HudOffMoveEntry(
			String displayName,
			int remainingTicks,
			boolean selected,
			String bindingLabel,
			int hotkeyCode,
			boolean mainHotkey,
			boolean usable) {
	}
}
