/*
 * Tracks per-move technique cooldowns for server players and decides whether native and custom
 * moves may start, keeping its state in a compound stored under ROOT_KEY in each player's
 * persistent data. Cooldowns are saved as absolute game-time end ticks, so remaining time is the
 * end tick minus the current game time, and expired entries are deleted when read and on each
 * player tick. The start methods clear the native cooldown effects, run a supplied starter, then
 * read whatever effect or COOLDOWN_TICKS value the starter left behind, strip it and record it
 * under a "native:technique:select" or "custom:id" key. The end-of-tick handler records cooldowns
 * for physical moves, keeps run and jump motion going, turns held charges into cooldowns once the
 * technique effect ends, and removes the root compound once it holds no managed state. Changes
 * reach the client through the cycler sync, which is throttled unless forced.
 */
package com.lanlaza.cursedkeys.cooldown;

import com.lanlaza.cursedkeys.cycler.CyclerCustomizationService;
import com.lanlaza.cursedkeys.cycler.CyclerMoveHotkeyService;
import com.lanlaza.cursedkeys.cycler.SharedTechniqueMoveHandler;
import com.lanlaza.cursedkeys.init.CursedKeysMobEffects;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyReleasedProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registered on the Forge event bus, so the static onAttackEntity and onPlayerTick handlers
 * receive events without an instance; every other member is a static utility called from
 * elsewhere.
 */
@Mod.EventBusSubscriber(modid = "jjck", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechniqueCooldownService {
	/**
	 * Key of the compound in the player's persistent data that holds every field below;
	 * clearRootIfEmpty deletes the whole compound once hasPersistentManagedState finds nothing
	 * left in it.
	 */
	private static final String ROOT_KEY = "jjck:separate_move_cooldowns";
	/**
	 * Sub-compound mapping each move key to the long game tick at which its cooldown ends;
	 * isMoveOnCooldown and the start checks read only this map, so an entry here blocks starts.
	 */
	private static final String MOVE_COOLDOWNS_KEY = "MoveCooldowns";
	/**
	 * Same key-to-end-tick format as MOVE_COOLDOWNS_KEY, but getRemainingDisplayedMoveCooldown is
	 * its only reader, so entries here show a cooldown without blocking a start.
	 */
	private static final String DISPLAY_MOVE_COOLDOWNS_KEY = "DisplayMoveCooldowns";
	/**
	 * A held move's key, its full cooldown and its delayed-start flag are written together by
	 * recordHeldTechniqueStart and removed together by clearActiveMove.
	 */
	private static final String ACTIVE_MOVE_KEY = "ActiveMove";
	private static final String ACTIVE_COOLDOWN_KEY = "ActiveCooldown";
	private static final String ACTIVE_DELAYED_START_KEY = "ActiveDelayedStart";
	/**
	 * Long end tick for the shared physical cooldown, written by recordPhysicalCooldown and read
	 * by getRemainingPhysicalCooldownTicks.
	 */
	private static final String PHYSICAL_COOLDOWN_UNTIL_KEY = "PhysicalCooldownUntil";
	/**
	 * Key of the physical native move now running; the companion boolean marks that its cooldown
	 * was already recorded, so confirmActiveNativePhysicalRuntime records it only once per start.
	 */
	private static final String ACTIVE_NATIVE_PHYSICAL_MOVE_KEY = "ActiveNativePhysicalMove";
	private static final String ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY = "ActiveNativePhysicalCooldownRecorded";
	/**
	 * Game tick of the last cycler sync; syncCyclerCooldownSnapshot uses it to throttle unforced
	 * syncs to one per 10 ticks.
	 */
	private static final String LAST_SYNC_TICK_KEY = "LastSnapshotSyncTick";
	/**
	 * A move key and multiplier left for the next native start;
	 * consumePendingNativeCooldownMultiplier removes both whether or not the key matches.
	 */
	private static final String PENDING_NATIVE_MOVE_KEY = "PendingNativeMove";
	private static final String PENDING_NATIVE_COOLDOWN_MULTIPLIER_KEY = "PendingNativeCooldownMultiplier";
	/**
	 * Long end tick of the older addon-managed global cooldown; clearLegacyAddonGlobalCooldown
	 * removes it on each tick that a root exists.
	 */
	private static final String GLOBAL_COOLDOWN_UNTIL_KEY = "GlobalCooldownUntil";
	/**
	 * Shared cooldown key for the run attack, recorded next to the move's own key so either entry
	 * blocks the next run attack.
	 */
	private static final String NATIVE_RUN_ATTACK_COOLDOWN_KEY = "native:run_attack";
	private static final double DEFAULT_GLOBAL_COOLDOWN_RATIO = 0.4d;
	/**
	 * Share of the full cooldown applied when a held charge is interrupted without the
	 * full-cooldown option, e.g. 300 ticks becomes 150.
	 */
	private static final double INTERRUPTED_HOLD_COOLDOWN_RATIO = 0.5d;
	/**
	 * Per-thread physical or non-physical flag set only for the span of runWithStartContext; null
	 * outside that span.
	 */
	private static final ThreadLocal<Boolean> START_PHYSICAL_OVERRIDE = new ThreadLocal<>();
	private static final Logger CD_LOGGER = LogManager.getLogger("jjck-cooldown");

	/**
	 * Cancels any melee attack made by an entity that has the STUN effect.
	 */
	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		if (isStunned(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	/**
	 * Uses the player's currently selected native move; a blank key, meaning no usable technique
	 * or selection, counts as not on cooldown.
	 */
	public static boolean isNativeMoveOnCooldown(ServerPlayer player) {
		String moveKey = getSelectedNativeMoveKey(player);
		return !moveKey.isBlank() && getRemainingMoveCooldown(player, moveKey) > 0;
	}

	public static boolean isMoveOnCooldown(ServerPlayer player, String moveKey) {
		return player != null && moveKey != null && !moveKey.isBlank()
			&& getRemainingMoveCooldown(player, moveKey) > 0;
	}

	/**
	 * Custom moves share the cooldown map with native ones under the "custom:" prefix, e.g. id
	 * "slash" is stored as "custom:slash".
	 */
	public static boolean isCustomMoveOnCooldown(ServerPlayer player, String moveId) {
		return moveId != null && !moveId.isBlank() && isMoveOnCooldown(player, customMoveKey(moveId));
	}

	/**
	 * Only server players carry the physical end tick; other entities get 0. getRootData creates
	 * the root compound if it is absent, so the null check does not fire for a server player.
	 */
	public static int getRemainingPhysicalCooldownTicks(LivingEntity livingEntity) {
		if (livingEntity instanceof ServerPlayer player) {
			CompoundTag root = getRootData(player);
			if (root == null || !root.m_128425_(PHYSICAL_COOLDOWN_UNTIL_KEY, 4)) {
				return 0;
			}
			// Remaining is end tick minus game time, e.g. end 1200 at tick 1150 gives 50; an entry
			// already due is deleted and the root is pruned if that left it empty.
			long remaining = root.m_128454_(PHYSICAL_COOLDOWN_UNTIL_KEY) - player.m_9236_().m_46467_();
			if (remaining <= 0L) {
				root.m_128473_(PHYSICAL_COOLDOWN_UNTIL_KEY);
				clearRootIfEmpty(player, root);
				return 0;
			}
			return (int) remaining;
		}
		return 0;
	}

	public static boolean hasActiveNativePhysicalRuntime(ServerPlayer player) {
		CompoundTag root = getExistingRootData(player);
		return root != null && root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8);
	}

	/**
	 * True while either a held native move or a physical native move is tracked in the root
	 * compound.
	 */
	public static boolean hasTrackedNativeMoveRuntime(ServerPlayer player) {
		CompoundTag root = getExistingRootData(player);
		return root != null
			&& (root.m_128425_(ACTIVE_MOVE_KEY, 8) || root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8));
	}

	/**
	 * Does nothing unless a physical native move is tracked. It then fires the key-release
	 * procedure, resets the press flag, skill, cooldown value and target, removes the technique
	 * and both cooldown effects, resets the counters, and only then drops the tracking keys.
	 */
	public static void clearActiveNativePhysicalRuntime(ServerPlayer player) {
		if (player == null) {
			return;
		}
		CompoundTag root = getExistingRootData(player);
		if (root == null || !root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)) {
			return;
		}
		KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
		host(player).m_128379_("PRESS_Z", false);
		host(player).m_128347_("skill", 0.0d);
		host(player).m_128347_("COOLDOWN_TICKS", 0.0d);
		host(player).m_128473_("TARGET1");
		player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		ResetCounterProcedure.execute(player);
		root.m_128473_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY);
		root.m_128473_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY);
		clearRootIfEmpty(player, root);
	}

	/**
	 * Runs the same reset as clearActiveNativePhysicalRuntime but is triggered by any leftover
	 * runtime value on the player, and it still works when the root compound does not exist.
	 */
	public static void clearLingeringNativeRuntimeForTechniqueStart(ServerPlayer player) {
		if (player == null || !hasLingeringNativeRuntime(player)) {
			return;
		}
		KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
		host(player).m_128379_("PRESS_Z", false);
		host(player).m_128347_("skill", 0.0d);
		host(player).m_128347_("COOLDOWN_TICKS", 0.0d);
		host(player).m_128473_("TARGET1");
		player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		ResetCounterProcedure.execute(player);
		CompoundTag root = getExistingRootData(player);
		if (root != null) {
			root.m_128473_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY);
			root.m_128473_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY);
			clearRootIfEmpty(player, root);
		}
	}

	/**
	 * Returns the larger of the blocking and display-only cooldowns so the cycler can show both
	 * kinds.
	 */
	public static int getRemainingMoveCooldownTicks(ServerPlayer player, int techniqueId, String moveId) {
		if (player == null || moveId == null || moveId.isBlank()) {
			return 0;
		}
		// A native id here has the form "native:select" and is combined with the given technique,
		// e.g. "native:7" with technique 27 reads key "native:27:7"; technique 0 or -999 means no
		// technique and gives 0.
		if (moveId.startsWith("native:")) {
			int selectNumber = parseNativeMoveSelectNumber(moveId);
			if (selectNumber < 0 || techniqueId == 0 || techniqueId == -999) {
				return 0;
			}
			return getRemainingDisplayedMoveCooldown(player, "native:" + techniqueId + ":" + selectNumber);
		}
		return getRemainingDisplayedMoveCooldown(player, customMoveKey(moveId));
	}

	/**
	 * Overwrites any earlier pending value. startNativeTechniqueMove applies it only when the move
	 * key of the next start is the same, e.g. key "native:5:3" with 0.5.
	 */
	public static void markPendingNativeCooldownMultiplier(ServerPlayer player, String moveKey, double multiplier) {
		if (player == null || moveKey == null || moveKey.isBlank() || multiplier <= 0.0d) {
			return;
		}
		CompoundTag root = getRootData(player);
		root.m_128359_(PENDING_NATIVE_MOVE_KEY, moveKey);
		root.m_128347_(PENDING_NATIVE_COOLDOWN_MULTIPLIER_KEY, multiplier);
	}

	/**
	 * The magic cooldown effect wins when both native cooldown effects are present; the combat
	 * effect is read only when the magic one is absent.
	 */
	public static int getCurrentNativeCooldownTicks(ServerPlayer player) {
		if (player == null) {
			return 0;
		}
		MobEffectInstance magic = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		if (magic != null) {
			return magic.m_19557_();
		}
		MobEffectInstance combat = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		return combat == null ? 0 : combat.m_19557_();
	}

	public static void clearPendingNativeCooldownMultiplier(ServerPlayer player) {
		if (player == null) {
			return;
		}
		CompoundTag root = getExistingRootData(player);
		if (root != null) {
			root.m_128473_(PENDING_NATIVE_MOVE_KEY);
			root.m_128473_(PENDING_NATIVE_COOLDOWN_MULTIPLIER_KEY);
			clearRootIfEmpty(player, root);
		}
	}

	/**
	 * Skipped for creative players and for invalid technique, select or tick values; the real work
	 * is in enforceMinimumMoveCooldown, which only ever raises durations.
	 */
	public static void enforceMinimumNativeMoveCooldown(ServerPlayer player, int techniqueId, int select, int cooldownTicks) {
		if (player == null || techniqueId == 0 || techniqueId == -999 || select < 0 || cooldownTicks <= 0 || player.m_7500_()) {
			return;
		}
		enforceMinimumMoveCooldown(player, "native:" + techniqueId + ":" + select, cooldownTicks);
	}

	public static void recordNativeMoveCooldown(ServerPlayer player, int techniqueId, int select, int cooldownTicks) {
		if (player == null || techniqueId == 0 || techniqueId == -999 || select < 0 || cooldownTicks <= 0 || player.m_7500_()) {
			return;
		}
		String moveKey = "native:" + techniqueId + ":" + select;
		// Taking the max keeps a longer cooldown already running, e.g. 80 ticks left and a new 50
		// records 80.
		recordPerMoveCooldown(player, moveKey, Math.max(cooldownTicks, getRemainingMoveCooldown(player, moveKey)));
	}

	/**
	 * Skipped in creative mode and while a physical cooldown runs. Otherwise it re-applies the
	 * magic cooldown effect with its current duration, amplifier and display flags.
	 */
	public static void adjustNativeTechniqueCooldownEffect(ServerPlayer player) {
		if (player == null || player.m_7500_() || getRemainingPhysicalCooldownTicks(player) > 0) {
			return;
		}
		MobEffectInstance magic = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		if (magic == null) {
			return;
		}
		int effectiveDuration = magic.m_19557_();
		if (effectiveDuration <= 0) {
			return;
		}
		player.m_7292_(new MobEffectInstance(
			JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
			effectiveDuration,
			magic.m_19564_(),
			magic.m_19571_(),
			magic.m_19572_(),
			magic.m_19575_()
		));
	}

	/**
	 * Treats an UNSTABLE effect as addon-made when its amplifier is 0 and its duration is within 2
	 * ticks of the legacy global cooldown, e.g. 100 ticks left with UNSTABLE at 99 matches but 97
	 * does not.
	 */
	public static boolean isAddonManagedGlobalCooldownUnstable(LivingEntity livingEntity) {
		if (!(livingEntity instanceof ServerPlayer player)) {
			return false;
		}
		int remaining = getRemainingLegacyGlobalCooldownTicks(player);
		if (remaining <= 0) {
			return false;
		}
		MobEffectInstance unstable = player.m_21124_(JujutsucraftModMobEffects.UNSTABLE.get());
		return unstable != null && unstable.m_19564_() == 0 && Math.abs(unstable.m_19557_() - remaining) <= 2;
	}

	/**
	 * The addon's global cooldown effect takes priority; the legacy end tick in the root compound
	 * is only a fallback for server players.
	 */
	public static int getRemainingGlobalCooldownTicks(LivingEntity livingEntity) {
		if (livingEntity == null) {
			return 0;
		}
		MobEffectInstance current = livingEntity.m_21124_(CursedKeysMobEffects.GLOBAL_TECHNIQUE_COOLDOWN.get());
		if (current != null) {
			return current.m_19557_();
		}
		return livingEntity instanceof ServerPlayer player ? getRemainingLegacyGlobalCooldownTicks(player) : 0;
	}

	public static int getRemainingGlobalCooldownTicks(ServerPlayer player) {
		// The cast selects the LivingEntity overload; without it this call would resolve to itself
		// and recurse.
		return player == null ? 0 : getRemainingGlobalCooldownTicks((LivingEntity) player);
	}

	/**
	 * True when there is an amplifier-0 UNSTABLE effect, a cooldown on the selected move, or a
	 * global cooldown.
	 */
	public static boolean hasBurnoutRecoverableCooldown(ServerPlayer player) {
		if (player == null) {
			return false;
		}
		MobEffectInstance unstable = player.m_21124_(JujutsucraftModMobEffects.UNSTABLE.get());
		if (unstable != null && unstable.m_19564_() == 0 && unstable.m_19557_() > 0) {
			return true;
		}
		return getRemainingSelectedMoveCooldownTicks(player) > 0
				|| getRemainingGlobalCooldownTicks(player) > 0;
	}

	/**
	 * Cuts the same number of ticks from the amplifier-0 UNSTABLE effect, the selected move's
	 * cooldown and the global cooldown, and forces a cycler sync when any of them changed.
	 */
	public static void reduceBurnoutRecoverableCooldowns(ServerPlayer player, int reductionTicks) {
		if (player == null || reductionTicks <= 0) {
			return;
		}
		boolean changed = false;
		MobEffectInstance unstable = player.m_21124_(JujutsucraftModMobEffects.UNSTABLE.get());
		if (unstable != null && unstable.m_19564_() == 0) {
			// The effect is removed and re-added because a shorter duration cannot replace a
			// longer one in place. E.g. 100 ticks less 30 re-adds 70, and less 120 leaves it
			// removed; the re-added effect is not ambient and not visible.
			player.m_21195_(JujutsucraftModMobEffects.UNSTABLE.get());
			int reducedDuration = unstable.m_19557_() - reductionTicks;
			if (reducedDuration > 0) {
				player.m_7292_(new MobEffectInstance(
						JujutsucraftModMobEffects.UNSTABLE.get(),
						reducedDuration,
						unstable.m_19564_(),
						false,
						false));
			}
			changed = true;
		}
		CompoundTag root = getExistingRootData(player);
		if (root != null) {
			changed |= reduceSelectedMoveCooldown(player, root, reductionTicks);
			changed |= reduceGlobalCooldown(player, root, reductionTicks);
			clearRootIfEmpty(player, root);
		} else {
			changed |= reduceDisplayedGlobalCooldownEffect(player, reductionTicks);
		}
		if (changed) {
			syncCyclerCooldownSnapshot(player, true);
		}
	}

	/**
	 * Physical moves are never blocked by the global cooldown; for others any remaining global
	 * tick blocks.
	 */
	public static boolean isGlobalCooldownBlocking(LivingEntity livingEntity, boolean physical) {
		return !physical && getRemainingGlobalCooldownTicks(livingEntity) > 0;
	}

	public static boolean isStunned(LivingEntity livingEntity) {
		return livingEntity != null && livingEntity.m_21023_(JujutsucraftModMobEffects.STUN.get());
	}

	/**
	 * Uses the capability's PhysicalAttack flag to decide whether the global cooldown applies to
	 * the current selection.
	 */
	public static boolean isSelectedNativeMoveGlobalCooldownBlocked(Player player) {
		return player != null && isGlobalCooldownBlocking(player, isSelectedNativeMovePhysical(player));
	}

	/**
	 * Creative players record nothing. Held tracking is allowed, so a move whose technique effect
	 * is still running waits for release before its cooldown starts.
	 */
	public static void recordCustomMoveStart(ServerPlayer player, String moveId, int fullCooldownTicks) {
		if (player == null || player.m_7500_() || moveId == null || moveId.isBlank() || fullCooldownTicks <= 0) {
			return;
		}
		recordTechniqueMoveStart(player, customMoveKey(moveId), fullCooldownTicks, true);
		syncCyclerCooldownSnapshot(player, true);
	}

	/**
	 * Checks, in order, the press flag, the technique effect, the tracked held or physical moves
	 * and the shared handler's physical move, and only then the domain blocking flag.
	 */
	public static boolean isActivelyUsingTechnique(ServerPlayer player) {
		if (player == null) {
			return false;
		}
		if (host(player).m_128471_("PRESS_Z")) {
			return true;
		}
		if (player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			return true;
		}
		CompoundTag root = getExistingRootData(player);
		if (root != null) {
			if (root.m_128425_(ACTIVE_MOVE_KEY, 8)) {
				return true;
			}
			if (root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)) {
				return true;
			}
		}
		if (SharedTechniqueMoveHandler.hasActivePhysicalMove(player)) {
			return true;
		}
		// The domain blocking flag blocks starts while the cooldown effect lasts, and is dropped once it ends.
		if (host(player).m_128471_("jjck:domain_blocking")) {
			if (player.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get())) {
				return true;
			}
			host(player).m_128473_("jjck:domain_blocking");
		}
		return false;
	}

	public static boolean shouldBlockNativeStart(ServerPlayer player) {
		return shouldBlockNativeStart(player, isSelectedNativeMovePhysical(player));
	}

	public static boolean shouldBlockNativeStart(ServerPlayer player, boolean physical) {
		return shouldBlockNativeStart(player, null, physical);
	}

	/**
	 * A null or blank key falls back to the selected native move. The idle domain state is cleared
	 * first so that its leftover flags do not block the check.
	 */
	public static boolean shouldBlockNativeStart(ServerPlayer player, String moveKey, boolean physical) {
		if (player == null) {
			return false;
		}
		if (isStunned(player)) {
			return true;
		}
		String effectiveMoveKey = moveKey == null || moveKey.isBlank() ? getSelectedNativeMoveKey(player) : moveKey;
		clearHakariDomainIdleRuntime(player);
		// Physical starts use their own rules and skip the generic active-use check.
		if (physical) {
			return shouldBlockPhysicalNativeStart(player, effectiveMoveKey);
		}
		if (isActivelyUsingTechnique(player)) {
			return true;
		}
		// Non-domain keys are blocked only by their own cooldown; domain keys are also blocked by
		// any UNSTABLE effect.
		return !isDomainMoveKey(effectiveMoveKey)
				? isMoveOnCooldown(player, effectiveMoveKey)
				: isMoveOnCooldown(player, effectiveMoveKey)
				|| player.m_21023_(JujutsucraftModMobEffects.UNSTABLE.get());
	}

	/**
	 * Blocks when a skill value is set while the press flag or technique effect is still present,
	 * or when a physical move is already running. Basic combo selections 0 to 2 are then let
	 * through regardless of their per-move cooldown.
	 */
	private static boolean shouldBlockPhysicalNativeStart(ServerPlayer player, String moveKey) {
		if (player == null) {
			return false;
		}
		double activeSkill = host(player).m_128459_("skill");
		// Skill is treated as zero within 0.0001, since it is stored as a double.
		if (Math.abs(activeSkill) > 0.0001d
			&& (host(player).m_128471_("PRESS_Z") || player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()))) {
			return true;
		}
		if (hasActiveNativePhysicalRuntime(player) || SharedTechniqueMoveHandler.hasActivePhysicalMove(player)) {
			return true;
		}
		if (isSelectedNativeBasicCombo(player)) {
			return false;
		}
		return isMoveOnCooldown(player, moveKey);
	}

	/**
	 * Custom moves use the generic active-use check and the "custom:" cooldown entry, with no
	 * physical exception.
	 */
	public static boolean shouldBlockCustomMoveStart(ServerPlayer player, String moveId, boolean physical) {
		if (player == null) {
			return false;
		}
		if (isStunned(player)) {
			return true;
		}
		clearHakariDomainIdleRuntime(player);
		return isActivelyUsingTechnique(player) || isCustomMoveOnCooldown(player, moveId);
	}

	/**
	 * Returns true only when the move actually started, false when it was refused or had no
	 * effect, and sends the "dont use" message when it refuses a start.
	 */
	public static boolean startNativeCyclerMove(
		ServerPlayer player,
		String moveKey,
		boolean physical,
		boolean basicCombo,
		int expectedTechniqueCooldownTicks,
		Runnable starter
	) {
		if (player == null || starter == null || moveKey == null || moveKey.isBlank()) {
			return false;
		}
		if (isStunned(player)) {
			sendDontUseMessage(player);
			return false;
		}
		if (physical) {
			// Stale flags from an earlier move are cleared before any check so they cannot make
			// the checks below refuse.
			clearStaleRuntimeBeforePhysicalStart(player);
		}
		// The run attack skips the starter: it is refused if either its own key or the shared run
		// key is cooling, and otherwise it is started directly here.
		if (physical && isNativeRunAttackMove(player, moveKey)) {
			int moveCooldown = getRemainingMoveCooldown(player, moveKey);
			int runCooldown = getRemainingMoveCooldown(player, NATIVE_RUN_ATTACK_COOLDOWN_KEY);
			if (moveCooldown > 0 || runCooldown > 0) {
				sendDontUseMessage(player);
				return false;
			}
			return startNativeRunAttackDirect(player, moveKey);
		}
		if (shouldBlockNativeStart(player, moveKey, physical)) {
			sendDontUseMessage(player);
			return false;
		}
		if (physical) {
			// The cooldown value and both effects are cleared before the starter runs, so whatever
			// exists afterwards was set by this start.
			clearPersistentCooldownTicks(player);
			player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
			player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
			starter.run();
			// The magic effect is never kept for a physical move; only the combat effect carries
			// its cooldown.
			player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
			MobEffectInstance combat = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
			// Basic combo hits discard the combat cooldown entirely.
			if (basicCombo) {
				player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
			} else if (combat != null) {
				// The combat duration is moved into COOLDOWN_TICKS and the effect removed;
				// confirmActiveNativePhysicalRuntime later records the cooldown once the action is
				// seen to start.
				restorePersistentCooldownTicks(player, combat.m_19557_());
				player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
				markActiveNativePhysicalRuntime(player, moveKey);
				// The gavel toss records its fixed cooldown at once and sets the recorded flag, so
				// the tick handler does not record it a second time.
				if (!player.m_7500_() && isHigurumaGavelTossMove(moveKey)) {
					recordPerMoveCooldown(player, moveKey, GAVEL_TOSS_COOLDOWN_TICKS);
					getRootData(player).m_128379_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY, true);
				}
			} else {
				// With no combat effect, the start counts only if the technique effect, the press
				// flag or a positive COOLDOWN_TICKS value exists; otherwise everything the starter
				// may have set is reset and false is returned.
				if (!didNativeTechniqueActuallyStart(player, readPersistentCooldownTicks(player))) {
					clearPersistentCooldownTicks(player);
					player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
					player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
					syncCyclerCooldownSnapshot(player, true);
					return false;
				}
				markActiveNativePhysicalRuntime(player, moveKey);
			}
			return true;
		}
		// Non-physical moves go through the native technique path, which reads and records the
		// cooldown the starter left behind.
		return startNativeTechniqueMove(player, moveKey, expectedTechniqueCooldownTicks, starter);
	}

	/**
	 * A key counts as the run attack when its select equals GAVEL_TOSS_SELECT and the selected
	 * technique name equals the translated "jujutsu.technique.attack5" text; the technique part of
	 * the key is not checked.
	 */
	public static boolean isNativeRunAttackMove(Player player, String moveKey) {
		if (player == null) {
			return false;
		}
		if (parseNativeMoveKeySelect(moveKey) != GAVEL_TOSS_SELECT) {
			return false;
		}
		JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
			JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
			null
		).orElse(null);
		if (playerVars == null) {
			return false;
		}
		String runAttackName = Component.m_237115_("jujutsu.technique.attack5").getString();
		return runAttackName.equals(playerVars.PlayerSelectCurseTechniqueName);
	}

	/**
	 * Mirrors the direct start on the calling side so motion begins at once, but records no
	 * cooldown and sends no refusal message.
	 */
	public static void startNativeRunAttackClient(Player player, String moveKey) {
		if (isStunned(player)) {
			return;
		}
		prepareNativeRunAttackRuntime(player, moveKey, GAVEL_TOSS_COOLDOWN_TICKS);
		kickstartNativeRunAttackMotion(player);
	}

	/**
	 * Outside creative mode it records the move key, the shared run key and the physical cooldown,
	 * each with GAVEL_TOSS_COOLDOWN_TICKS, and sets the recorded flag so the tick handler skips
	 * it.
	 */
	private static boolean startNativeRunAttackDirect(ServerPlayer player, String moveKey) {
		if (isStunned(player)) {
			sendDontUseMessage(player);
			return false;
		}
		prepareNativeRunAttackRuntime(player, moveKey, GAVEL_TOSS_COOLDOWN_TICKS);
		kickstartNativeRunAttackMotion(player);
		markActiveNativePhysicalRuntime(player, moveKey);
		if (!player.m_7500_()) {
			recordPerMoveCooldown(player, moveKey, normalizeMoveCooldownTicks(player, moveKey, GAVEL_TOSS_COOLDOWN_TICKS));
			recordPerMoveCooldown(player, NATIVE_RUN_ATTACK_COOLDOWN_KEY, normalizeMoveCooldownTicks(player, moveKey, GAVEL_TOSS_COOLDOWN_TICKS));
			recordPhysicalCooldown(player, GAVEL_TOSS_COOLDOWN_TICKS);
			getRootData(player).m_128379_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY, true);
		} else {
			syncCyclerCooldownSnapshot(player, true);
		}
		return true;
	}

	/**
	 * Prepares the native runtime values so the run attack proceeds as if started by the key, with
	 * the given cooldown written to COOLDOWN_TICKS.
	 */
	private static void prepareNativeRunAttackRuntime(Player player, String moveKey, int cooldownTicks) {
		if (player == null) {
			return;
		}
		host(player).m_128379_("PRESS_Z", true);
		host(player).m_128473_("TARGET1");
		host(player).m_128473_("jjck:native_jump_attack_active");
		host(player).m_128347_("cnt5", 0.0d);
		host(player).m_128347_("y_power", 0.0d);
		host(player).m_128347_("x_power", 0.0d);
		host(player).m_128347_("z_power", 0.0d);
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		// Skill is technique times 100 plus select, e.g. "native:27:7" gives 2707.0.
		double runtimeSkill = computeNativeRuntimeSkill(player, moveKey);
		host(player).m_128347_("skill", runtimeSkill);
		ResetCounterProcedure.execute(player);
		// The press flag, skill and motion counters are written again after ResetCounterProcedure,
		// so the values the run attack needs hold even if the reset changed them.
		host(player).m_128379_("PRESS_Z", true);
		host(player).m_128347_("skill", runtimeSkill);
		host(player).m_128347_("cnt5", 0.0d);
		host(player).m_128347_("y_power", 0.0d);
		host(player).m_128347_("x_power", 0.0d);
		host(player).m_128347_("z_power", 0.0d);
		host(player).m_128347_("COOLDOWN_TICKS", cooldownTicks);
		// The technique effect lasts Integer.MAX_VALUE ticks and is added only if absent; it is
		// removed when the runtime is cleared.
		if (!player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			player.m_7292_(new MobEffectInstance(
				JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
				Integer.MAX_VALUE,
				0,
				false,
				false
			));
		}
	}

	/**
	 * Sets a horizontal velocity of 1.25 along the look direction, e.g. a look of (0.6, y, 0.8)
	 * has horizontal length 1 and gives (0.75, 0.8 scaled to 1.0).
	 */
	private static void kickstartNativeRunAttackMotion(Player player) {
		if (player == null) {
			return;
		}
		Vec3 look = player.m_20154_();
		double horizontalLook = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
		// Looking nearly straight up or down leaves no horizontal direction to normalise, so
		// motion is left as it is.
		if (horizontalLook <= 0.0001d) {
			return;
		}
		double speed = 1.25d;
		Vec3 motion = player.m_20184_();
		// On the ground the vertical speed is raised to at least 0.05; in the air it is kept.
		double y = player.m_20096_() ? Math.max(motion.f_82480_, 0.05d) : motion.f_82480_;
		player.m_20334_(
			(look.f_82479_ / horizontalLook) * speed,
			y,
			(look.f_82481_ / horizontalLook) * speed
		);
		// Marking the entity hurt makes the server send the new velocity to the client, and fall
		// distance is reset so the dash does not cause fall damage.
		player.f_19812_ = true;
		player.f_19789_ = 0.0f;
	}

	/**
	 * Clears both native cooldown effects, then runs the check with the physical context set. If
	 * the check refuses, the snapshots are put back, and an effect that was absent before is
	 * removed.
	 */
	public static boolean runPhysicalStartCheck(ServerPlayer player, BooleanSupplier action) {
		if (player == null || action == null) {
			return false;
		}
		if (isStunned(player)) {
			return false;
		}
		EffectSnapshot previousCombat = EffectSnapshot.capture(player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()));
		EffectSnapshot previousMagic = EffectSnapshot.capture(player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()));
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		boolean allowed = runWithStartContext(true, action);
		if (!allowed) {
			EffectSnapshot.restore(player, JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), previousCombat);
			EffectSnapshot.restore(player, JujutsucraftModMobEffects.COOLDOWN_TIME.get(), previousMagic);
		}
		return allowed;
	}

	public static void recordPhysicalMoveCooldown(ServerPlayer player, int cooldownTicks) {
		recordPhysicalCooldown(player, cooldownTicks);
	}

	/**
	 * Records under the "custom:" key only; unlike the single-argument overload, it does not set
	 * the shared physical end tick.
	 */
	public static void recordPhysicalMoveCooldown(ServerPlayer player, String moveId, int cooldownTicks) {
		if (player == null || player.m_7500_() || moveId == null || moveId.isBlank() || cooldownTicks <= 0) {
			return;
		}
		recordPerMoveCooldown(player, customMoveKey(moveId), cooldownTicks);
	}

	/**
	 * Saves and restores the previous value so nested calls keep the outer context; remove is used
	 * when there was none, leaving no value behind on the thread.
	 */
	public static boolean runWithStartContext(boolean physical, BooleanSupplier action) {
		Boolean previous = START_PHYSICAL_OVERRIDE.get();
		START_PHYSICAL_OVERRIDE.set(physical);
		try {
			return action.getAsBoolean();
		} finally {
			if (previous == null) {
				START_PHYSICAL_OVERRIDE.remove();
			} else {
				START_PHYSICAL_OVERRIDE.set(previous);
			}
		}
	}

	/**
	 * Only the server sends the message; it shows in the action bar because the overlay flag is
	 * true.
	 */
	public static void sendDontUseMessage(Player player) {
		if (player == null || player.m_9236_().m_5776_()) {
			return;
		}
		player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), true);
	}

	/**
	 * Drops a held charge and its displayed cooldown effect without recording any cooldown for the
	 * move.
	 */
	public static void cancelActiveMoveCharge(ServerPlayer player) {
		if (player == null) {
			return;
		}
		CompoundTag root = getExistingRootData(player);
		if (root == null || !root.m_128425_(ACTIVE_MOVE_KEY, 8)) {
			return;
		}
		clearActiveMove(root);
		clearTechniqueDisplayedCooldownEffect(player);
		syncCyclerCooldownSnapshot(player, true);
		clearRootIfEmpty(player, root);
	}

	/**
	 * Starts the cooldown now instead of on release: the full stored value, or half rounded with a
	 * floor of 1, e.g. 300 gives 150 and 1 gives 1.
	 */
	public static void interruptActiveMoveCharge(ServerPlayer player, boolean fullCooldownOnInterrupt) {
		if (player == null) {
			return;
		}
		CompoundTag root = getExistingRootData(player);
		if (root == null || !root.m_128425_(ACTIVE_MOVE_KEY, 8)) {
			return;
		}
		String moveKey = root.m_128461_(ACTIVE_MOVE_KEY);
		int fullCooldownTicks = root.m_128451_(ACTIVE_COOLDOWN_KEY);
		// A malformed held entry is discarded with no cooldown applied.
		if (moveKey == null || moveKey.isBlank() || fullCooldownTicks <= 0) {
			clearActiveMove(root);
			clearTechniqueDisplayedCooldownEffect(player);
			syncCyclerCooldownSnapshot(player, true);
			return;
		}
		int interruptedCooldownTicks = fullCooldownOnInterrupt
			? fullCooldownTicks
			: Math.max(1, (int) Math.round(fullCooldownTicks * INTERRUPTED_HOLD_COOLDOWN_RATIO));
		startDelayedCooldownNow(player, root, moveKey, interruptedCooldownTicks);
		clearActiveMove(root);
		syncCyclerCooldownSnapshot(player, true);
		clearRootIfEmpty(player, root);
	}

	/**
	 * Starts a held move's cooldown when the key is released and nothing is still running. If the
	 * delayed flag is still set, the entry is kept for the tick handler to finish.
	 */
	public static void onTechniqueKeyReleased(Entity entity) {
		if (!(entity instanceof ServerPlayer player)) {
			return;
		}
		CompoundTag root = getExistingRootData(player);
		if (root == null || !root.m_128425_(ACTIVE_MOVE_KEY, 8)) {
			return;
		}
		startDelayedCooldownIfReleased(player, root);
		if (!root.m_128471_(ACTIVE_DELAYED_START_KEY)) {
			clearActiveMove(root);
			syncCyclerCooldownSnapshot(player, true);
		}
		clearRootIfEmpty(player, root);
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Runs once per tick at the end phase and on the server only, after the game has already
		// updated the player for that tick.
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
			return;
		}
		if (!(event.player instanceof ServerPlayer player)) {
			return;
		}
		// While stunned the physical runtime is dropped and nothing else runs this tick.
		if (isStunned(player)) {
			suspendNativePhysicalRuntimeForStun(player);
			return;
		}
		CompoundTag root = getExistingRootData(player);
		// Runs before the root check, since a stale press flag can exist even when no root
		// compound does.
		clearCompletedHotkeyPressFlag(player, root);
		if (root == null) {
			CyclerCustomizationService.restorePendingHotkeySelectionIfIdle(player);
			syncNativeCombatCooldownIfNeeded(player);
			return;
		}
		clearLegacyAddonGlobalCooldown(player, root);
		// The order matters: expired entries are pruned, then the physical cooldown is recorded,
		// motion reinforced, finished physical runtime dropped, and the magic cooldown effect
		// removed.
		boolean prunedCooldowns = pruneExpiredMoveCooldowns(player, root);
		confirmActiveNativePhysicalRuntime(player, root);
		reinforceNativeJumpAttackVerticalMotion(player, root);
		reinforceNativeRunAttackMotion(player, root);
		reconcileActiveNativePhysicalRuntime(player, root);
		stripManagedTechniqueCooldownEffect(player, root);
		// A removed or dead player loses any held charge without a cooldown being started.
		if (player.m_213877_() || !player.m_6084_()) {
			clearActiveMove(root);
			clearRootIfEmpty(player, root);
			return;
		}
		// With no held move, the pending hotkey selection is restored and a sync is forced only if
		// pruning removed an entry.
		if (!root.m_128425_(ACTIVE_MOVE_KEY, 8)) {
			CyclerCustomizationService.restorePendingHotkeySelectionIfIdle(player);
			if (prunedCooldowns) {
				syncCyclerCooldownSnapshot(player, true);
			}
			syncNativeCombatCooldownIfNeeded(player);
			clearRootIfEmpty(player, root);
			return;
		}
		// The held move's technique is still running, so its cooldown waits for a later tick.
		if (player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			return;
		}
		String moveKey = root.m_128461_(ACTIVE_MOVE_KEY);
		int fullCooldown = root.m_128451_(ACTIVE_COOLDOWN_KEY);
		// shouldStartDelayedCooldownAfterTechniqueEnd returns true, so a delayed entry whose
		// technique effect has ended always starts its full cooldown here.
		if (root.m_128471_(ACTIVE_DELAYED_START_KEY)
			&& (!host(player).m_128471_("PRESS_Z") || shouldStartDelayedCooldownAfterTechniqueEnd(player, moveKey))) {
			startDelayedCooldownNow(player, root, moveKey, fullCooldown);
			clearActiveMove(root);
			syncCyclerCooldownSnapshot(player, true);
			clearRootIfEmpty(player, root);
			CyclerCustomizationService.restorePendingHotkeySelectionIfIdle(player);
			return;
		}
		// A held entry without the delayed flag is dropped without a cooldown.
		clearActiveMove(root);
		syncCyclerCooldownSnapshot(player, true);
		clearRootIfEmpty(player, root);
		CyclerCustomizationService.restorePendingHotkeySelectionIfIdle(player);
	}

	/**
	 * Clears a press flag left after a hotkey selection once nothing is running: no skill, no
	 * technique effect and no physical move.
	 */
	private static void clearCompletedHotkeyPressFlag(ServerPlayer player, CompoundTag root) {
		if (player == null
			|| !CyclerCustomizationService.hasPendingHotkeySelectionRestore(player)
			|| !host(player).m_128471_("PRESS_Z")
			|| Math.abs(host(player).m_128459_("skill")) > 0.0001d
			|| player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())
			|| root != null && root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)
			|| SharedTechniqueMoveHandler.hasActivePhysicalMove(player)) {
			return;
		}
		host(player).m_128379_("PRESS_Z", false);
	}

	/**
	 * Stores the move as held with its normalised cooldown and delayed start, and removes the
	 * displayed cooldown until the cooldown actually begins.
	 */
	private static void recordHeldTechniqueStart(ServerPlayer player, String moveKey, int fullCooldownTicks) {
		CompoundTag root = getRootData(player);
		int effectiveCooldownTicks = normalizeMoveCooldownTicks(player, moveKey, fullCooldownTicks);
		root.m_128359_(ACTIVE_MOVE_KEY, moveKey);
		root.m_128405_(ACTIVE_COOLDOWN_KEY, effectiveCooldownTicks);
		root.m_128379_(ACTIVE_DELAYED_START_KEY, true);
		clearTechniqueDisplayedCooldownEffect(player);
	}

	/**
	 * While the technique effect is running and held tracking is allowed, the cooldown waits for
	 * release; otherwise it starts at once.
	 */
	private static void recordTechniqueMoveStart(ServerPlayer player, String moveKey, int fullCooldownTicks, boolean allowHeldTracking) {
		if (player == null || moveKey == null || moveKey.isBlank() || fullCooldownTicks <= 0) {
			return;
		}
		if (allowHeldTracking && isNativeTechniqueStillRunning(player)) {
			recordHeldTechniqueStart(player, moveKey, fullCooldownTicks);
			return;
		}
		recordImmediateTechniqueMoveStart(player, moveKey, fullCooldownTicks);
	}

	private static boolean isNativeTechniqueStillRunning(ServerPlayer player) {
		return player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
	}

	/**
	 * Keep delayed charge behavior active for every move that goes through this pipeline.
	 */
	private static boolean shouldStartDelayedCooldownAfterTechniqueEnd(ServerPlayer player, String moveKey) {
		return true;
	}

	/**
	 * Once a domain effect is active and skill is back at zero, it clears the leftover press flag,
	 * technique effect, cooldown value, target, a held domain entry and the domain hotkeys, and
	 * syncs only if something changed.
	 */
	private static void clearCompletedDomainStartupState(ServerPlayer player) {
		if (player == null) {
			return;
		}
		if (!player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
			return;
		}
		if (Math.abs(host(player).m_128459_("skill")) > 0.0001d) {
			return;
		}
		boolean changed = false;
		if (host(player).m_128471_("PRESS_Z")) {
			host(player).m_128379_("PRESS_Z", false);
			changed = true;
		}
		if (player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
			changed = true;
		}
		if (Math.abs(host(player).m_128459_("COOLDOWN_TICKS")) > 0.0001d) {
			host(player).m_128347_("COOLDOWN_TICKS", 0.0d);
			changed = true;
		}
		if (host(player).m_128441_("TARGET1")) {
			host(player).m_128473_("TARGET1");
			changed = true;
		}
		CompoundTag root = getExistingRootData(player);
		if (root != null && root.m_128425_(ACTIVE_MOVE_KEY, 8) && isDomainMoveKey(root.m_128461_(ACTIVE_MOVE_KEY))) {
			clearActiveMove(root);
			changed = true;
		}
		changed |= CyclerMoveHotkeyService.clearDomainHotkeys(player);
		if (changed) {
			syncCyclerCooldownSnapshot(player, true);
		}
	}

	/**
	 * When the domain is idle, it clears the press flag, technique effect, magic cooldown effect,
	 * cooldown value, target and domain blocking flag, and forces a sync only if any of them was
	 * set.
	 */
	public static void clearHakariDomainIdleRuntime(ServerPlayer player) {
		if (!isHakariDomainIdle(player)) {
			return;
		}
		boolean changed = false;
		if (host(player).m_128471_("PRESS_Z")) {
			host(player).m_128379_("PRESS_Z", false);
			changed = true;
		}
		if (player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
			changed = true;
		}
		if (player.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get())) {
			player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
			changed = true;
		}
		if (Math.abs(host(player).m_128459_("COOLDOWN_TICKS")) > 0.0001d) {
			host(player).m_128347_("COOLDOWN_TICKS", 0.0d);
			changed = true;
		}
		if (host(player).m_128441_("TARGET1")) {
			host(player).m_128473_("TARGET1");
			changed = true;
		}
		if (host(player).m_128471_("jjck:domain_blocking")) {
			host(player).m_128473_("jjck:domain_blocking");
			changed = true;
		}
		if (changed) {
			syncCyclerCooldownSnapshot(player, true);
		}
	}

	/**
	 * Idle means the domain effect is present, skill is zero, "Failed" is false, and the active
	 * technique id, taken from the second technique when SecondTechnique is set, is 29.
	 */
	private static boolean isHakariDomainIdle(ServerPlayer player) {
		if (player == null
			|| !player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
			|| Math.abs(host(player).m_128459_("skill")) > 0.0001d
			|| host(player).m_128471_("Failed")) {
			return false;
		}
		JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
			JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
			null
		).orElse(null);
		if (playerVars == null) {
			return false;
		}
		int techniqueId = (int) Math.round(playerVars.SecondTechnique ? playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique);
		return techniqueId == 29;
	}

	/**
	 * Only selects 4 to 7 of technique 29 count, and only while the domain effect is present and
	 * "Failed" is false.
	 */
	private static boolean isHakariDomainPlayableMove(ServerPlayer player, String moveKey) {
		if (player == null
			|| moveKey == null
			|| !player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
			|| host(player).m_128471_("Failed")) {
			return false;
		}
		if (parseNativeMoveKeyTechnique(moveKey) != 29) {
			return false;
		}
		int select = parseNativeMoveKeySelect(moveKey);
		return select == 4 || select == 5 || select == 6 || select == 7;
	}

	private static boolean startNativeTechniqueMove(
		ServerPlayer player,
		String moveKey,
		int expectedTechniqueCooldownTicks,
		Runnable starter
	) {
		// Leftover physical and lingering runtime is cleared, and the physical flag forced off,
		// before the starter runs so it takes the non-physical path.
		clearActiveNativePhysicalRuntime(player);
		clearLingeringNativeRuntimeForTechniqueStart(player);
		int expectedCooldown = Math.max(0, expectedTechniqueCooldownTicks);
		clearPersistentCooldownTicks(player);
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		forceNonPhysicalSelectionState(player);
		starter.run();
		int startedCooldown = readStartedTechniqueCooldown(player);
		// If the starter left no sign of starting, everything is reset, the pending multiplier is
		// dropped and false is returned.
		if (!didNativeTechniqueActuallyStart(player, startedCooldown)) {
			clearPersistentCooldownTicks(player);
			player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
			player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
			clearPendingNativeCooldownMultiplier(player);
			syncCyclerCooldownSnapshot(player, true);
			return false;
		}
		// The expected cooldown acts as a floor, e.g. 40 observed with 100 expected gives 100.
		startedCooldown = Math.max(startedCooldown, expectedCooldown);
		// The pending multiplier is consumed even when it does not apply, e.g. 100 ticks with 0.5
		// gives 50, never below 1.
		double cooldownMultiplier = consumePendingNativeCooldownMultiplier(getRootData(player), moveKey);
		if (cooldownMultiplier > 0.0d && cooldownMultiplier != 1.0d && startedCooldown > 0) {
			startedCooldown = Math.max(1, (int) Math.round(startedCooldown * cooldownMultiplier));
		}
		startedCooldown = normalizeMoveCooldownTicks(player, moveKey, startedCooldown);
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		// Domain keys record no per-move cooldown here; playable domain moves get a display-only
		// entry instead, so they show a cooldown without blocking.
		if (startedCooldown > 0 && !isDomainMoveKey(moveKey) && !isHakariDomainPlayableMove(player, moveKey)) {
			recordTechniqueMoveStart(player, moveKey, startedCooldown, true);
			syncCyclerCooldownSnapshot(player, true);
		} else if (startedCooldown > 0 && isHakariDomainPlayableMove(player, moveKey)) {
			recordDisplayOnlyMoveCooldown(player, moveKey, startedCooldown);
		}
		return true;
	}

	/**
	 * A start is recognised by the technique effect, the press flag or a positive observed
	 * cooldown.
	 */
	private static boolean didNativeTechniqueActuallyStart(ServerPlayer player, int startedCooldown) {
		if (player == null) {
			return false;
		}
		if (player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			return true;
		}
		if (host(player).m_128471_("PRESS_Z")) {
			return true;
		}
		return startedCooldown > 0;
	}

	/**
	 * Clears any held move and sets the domain blocking flag; the flag then blocks starts for as
	 * long as the magic cooldown effect lasts.
	 */
	public static void recordDomainCooldownOnExpire(ServerPlayer player) {
		if (player == null || player.m_7500_()) {
			return;
		}
		CompoundTag root = getRootData(player);
		clearActiveMove(root);
		clearRootIfEmpty(player, root);
		host(player).m_128379_("jjck:domain_blocking", true);
		syncCyclerCooldownSnapshot(player, true);
	}

	/**
	 * Drops the domain blocking flag once the magic cooldown effect has ended, and forces a sync.
	 */
	public static void syncDomainCooldownWithEffect(ServerPlayer player) {
		if (player == null) {
			return;
		}
		if (host(player).m_128471_("jjck:domain_blocking")) {
			if (!player.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get())) {
				host(player).m_128473_("jjck:domain_blocking");
				syncCyclerCooldownSnapshot(player, true);
			}
		}
	}

	private static void forceNonPhysicalSelectionState(ServerPlayer player) {
		if (player == null) {
			return;
		}
		// The updated flag is synced so the client's copy matches before the starter runs.
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(playerVars -> {
			playerVars.PhysicalAttack = false;
			playerVars.syncPlayerVariables(player);
		});
	}

	/**
	 * Prefers the magic effect, then the combat effect, then the stored COOLDOWN_TICKS value.
	 */
	private static int readStartedTechniqueCooldown(ServerPlayer player) {
		if (player == null) {
			return 0;
		}
		MobEffectInstance magic = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		if (magic != null) {
			return magic.m_19557_();
		}
		MobEffectInstance combat = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		return combat != null ? combat.m_19557_() : readPersistentCooldownTicks(player);
	}

	private static int readPersistentCooldownTicks(ServerPlayer player) {
		// The stored double is rounded and clamped at 0, e.g. 99.6 gives 100 and -3 gives 0.
		return player == null ? 0 : Math.max(0, (int) Math.round(host(player).m_128459_("COOLDOWN_TICKS")));
	}

	private static void clearPersistentCooldownTicks(ServerPlayer player) {
		if (player == null) {
			return;
		}
		host(player).m_128347_("COOLDOWN_TICKS", 0.0d);
	}

	private static void restorePersistentCooldownTicks(ServerPlayer player, int cooldownTicks) {
		if (player == null || cooldownTicks <= 0) {
			return;
		}
		// Never lowers an existing larger value.
		host(player).m_128347_("COOLDOWN_TICKS", Math.max(readPersistentCooldownTicks(player), cooldownTicks));
	}

	/**
	 * Skipped while a skill is set, so a move still running is not cut off.
	 */
	private static void clearStaleRuntimeBeforePhysicalStart(ServerPlayer player) {
		if (player == null || isStunned(player) || Math.abs(host(player).m_128459_("skill")) > 0.0001d) {
			return;
		}
		if (host(player).m_128471_("PRESS_Z")
			|| player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())
			|| host(player).m_128441_("TARGET1")) {
			KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
			host(player).m_128379_("PRESS_Z", false);
			host(player).m_128473_("TARGET1");
			player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
		}
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		CompoundTag root = getExistingRootData(player);
		if (root == null) {
			return;
		}
		// A held entry has its cooldown started if it was released, and is then dropped either
		// way.
		if (root.m_128425_(ACTIVE_MOVE_KEY, 8)) {
			startDelayedCooldownIfReleased(player, root);
			clearActiveMove(root);
		}
		if (root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)) {
			root.m_128473_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY);
			root.m_128473_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY);
		}
		clearRootIfEmpty(player, root);
	}

	/**
	 * A stored cycler id of the form "native:select" wins, combined with the current technique,
	 * which must be positive. Otherwise the capability selection is used, and "" means no usable
	 * technique or select.
	 */
	private static String getSelectedNativeMoveKey(ServerPlayer player) {
		String storedMoveId = CyclerCustomizationService.getStoredSelectedMoveId(player);
		if (storedMoveId != null && !storedMoveId.isBlank()) {
			int storedSelect = parseNativeMoveSelectNumber(storedMoveId);
			if (storedSelect >= 0) {
				JujutsucraftModVariables.PlayerVariables storedVars = player.getCapability(
					JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
					null
				).orElse(null);
				int storedTechniqueId = storedVars == null
					? 0
					: (int) Math.round(storedVars.SecondTechnique
						? storedVars.PlayerCurseTechnique2
						: storedVars.PlayerCurseTechnique);
				if (storedTechniqueId > 0 && storedTechniqueId != -999) {
					return "native:" + storedTechniqueId + ":" + storedSelect;
				}
			}
		}
		JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
			JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
			null
		).orElse(null);
		if (playerVars == null) {
			return "";
		}
		// The second technique id is used when SecondTechnique is set.
		int techniqueId = (int) Math.round(playerVars.SecondTechnique ? playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique);
		int select = (int) Math.round(playerVars.PlayerSelectCurseTechnique);
		return techniqueId == 0 || techniqueId == -999 || select < 0 ? "" : "native:" + techniqueId + ":" + select;
	}

	private static String customMoveKey(String moveId) {
		return "custom:" + moveId;
	}

	private static int getRemainingSelectedMoveCooldownTicks(ServerPlayer player) {
		String moveKey = getSelectedConfiguredMoveKey(player);
		return moveKey.isBlank() ? 0 : getRemainingMoveCooldown(player, moveKey);
	}

	/**
	 * A stored id that does not parse as "native:select" is treated as a custom move.
	 */
	private static String getSelectedConfiguredMoveKey(ServerPlayer player) {
		if (player == null) {
			return "";
		}
		String storedMoveId = CyclerCustomizationService.getStoredSelectedMoveId(player);
		if (storedMoveId != null && !storedMoveId.isBlank()) {
			int storedSelect = parseNativeMoveSelectNumber(storedMoveId);
			return storedSelect >= 0 ? getSelectedNativeMoveKey(player) : customMoveKey(storedMoveId);
		}
		return getSelectedNativeMoveKey(player);
	}

	/**
	 * Uses the per-move domain entry first; when there is none, a set domain blocking flag falls
	 * back to the magic cooldown effect's duration.
	 */
	public static int getRemainingDomainCooldownTicks(ServerPlayer player, int techniqueId) {
		if (player == null || techniqueId <= 0) {
			return 0;
		}
		int fromMoveCooldowns = getRemainingMoveCooldown(player, "native:" + techniqueId + ":" + DOMAIN_SELECT);
		if (fromMoveCooldowns > 0) {
			return fromMoveCooldowns;
		}
		// Fallback: while the domain blocking flag is set, use the native cooldown effect's duration.
		if (host(player).m_128471_("jjck:domain_blocking")) {
			MobEffectInstance ct = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
			if (ct != null && ct.m_19557_() > 0) {
				return ct.m_19557_();
			}
		}
		return 0;
	}

	/**
	 * Builds the domain key for the active technique, or "" when there is none.
	 */
	private static String getDomainMoveKey(ServerPlayer player) {
		if (player == null) {
			return "";
		}
		JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
			JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
			null
		).orElse(null);
		if (playerVars == null) {
			return "";
		}
		int techniqueId = (int) Math.round(playerVars.SecondTechnique ? playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique);
		return techniqueId == 0 || techniqueId == -999 ? "" : "native:" + techniqueId + ":" + DOMAIN_SELECT;
	}

	/**
	 * Only lengthens a cooldown: the held entry's full value, an existing end tick and the magic
	 * effect are raised to the given length but never shortened, and no new map entry is created.
	 */
	private static void enforceMinimumMoveCooldown(ServerPlayer player, String moveKey, int cooldownTicks) {
		if (player == null || moveKey == null || moveKey.isBlank() || cooldownTicks <= 0) {
			return;
		}
		CompoundTag root = getRootData(player);
		boolean changed = false;
		if (moveKey.equals(root.m_128461_(ACTIVE_MOVE_KEY)) && root.m_128451_(ACTIVE_COOLDOWN_KEY) < cooldownTicks) {
			root.m_128405_(ACTIVE_COOLDOWN_KEY, cooldownTicks);
			changed = true;
		}
		if (root.m_128425_(MOVE_COOLDOWNS_KEY, 10)) {
			CompoundTag moveCooldowns = root.m_128469_(MOVE_COOLDOWNS_KEY);
			if (moveCooldowns.m_128425_(moveKey, 4)) {
				// E.g. at tick 1000 with 200 ticks the end becomes 1200 if it was earlier.
				long desiredEnd = player.m_9236_().m_46467_() + cooldownTicks;
				if (moveCooldowns.m_128454_(moveKey) < desiredEnd) {
					moveCooldowns.m_128356_(moveKey, desiredEnd);
					changed = true;
				}
			}
		}
		MobEffectInstance magic = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
		if (magic != null && magic.m_19557_() < cooldownTicks) {
			player.m_7292_(copyEffectWithDuration(magic, cooldownTicks));
			changed = true;
		}
		if (changed) {
			syncCyclerCooldownSnapshot(player, true);
		}
	}

	/**
	 * Parses everything after "native:" as one number, e.g. "native:7" gives 7, while
	 * "native:27:7" gives -1.
	 */
	private static int parseNativeMoveSelectNumber(String moveId) {
		if (moveId == null || !moveId.startsWith("native:")) {
			return -1;
		}
		try {
			return Integer.parseInt(moveId.substring("native:".length()));
		} catch (NumberFormatException exception) {
			return -1;
		}
	}

	/**
	 * Reads the part after the last colon, e.g. "native:27:7" gives 7; a trailing colon falls back
	 * to the single-number form.
	 */
	private static int parseNativeMoveKeySelect(String moveKey) {
		if (moveKey == null || !moveKey.startsWith("native:")) {
			return -1;
		}
		int lastColon = moveKey.lastIndexOf(':');
		if (lastColon < 0 || lastColon >= moveKey.length() - 1) {
			return parseNativeMoveSelectNumber(moveKey);
		}
		try {
			return Integer.parseInt(moveKey.substring(lastColon + 1));
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}

	/**
	 * A key with no technique part falls back to the player's active technique; the select is
	 * still taken from the key.
	 */
	private static double computeNativeRuntimeSkill(Player player, String moveKey) {
		int select = parseNativeMoveKeySelect(moveKey);
		int techniqueId = parseNativeMoveKeyTechnique(moveKey);
		if (techniqueId == 0 && player != null) {
			JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
				JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
				null
			).orElse(null);
			if (playerVars != null) {
				techniqueId = (int) Math.round(playerVars.SecondTechnique ? playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique);
			}
		}
		return techniqueId * 100.0d + select;
	}

	/**
	 * Reads the part between the first and last colon, e.g. "native:27:7" gives 27; "native:7" has
	 * only one colon and gives 0.
	 */
	private static int parseNativeMoveKeyTechnique(String moveKey) {
		if (moveKey == null || !moveKey.startsWith("native:")) {
			return 0;
		}
		int firstColon = moveKey.indexOf(':');
		int lastColon = moveKey.lastIndexOf(':');
		if (firstColon < 0 || lastColon <= firstColon) {
			return 0;
		}
		try {
			return Integer.parseInt(moveKey.substring(firstColon + 1, lastColon));
		} catch (NumberFormatException ignored) {
			return 0;
		}
	}

	/**
	 * True only for native keys whose last segment equals DOMAIN_SELECT.
	 */
	private static boolean isDomainMoveKey(String moveKey) {
		if (moveKey == null || moveKey.isBlank() || !moveKey.startsWith("native:")) {
			return false;
		}
		int lastColon = moveKey.lastIndexOf(':');
		if (lastColon < 0 || lastColon >= moveKey.length() - 1) {
			return false;
		}
		try {
			return Integer.parseInt(moveKey.substring(lastColon + 1)) == DOMAIN_SELECT;
		} catch (NumberFormatException ignored) {
			return false;
		}
	}

	/**
	 * The gavel toss always gets GAVEL_TOSS_COOLDOWN_TICKS whatever value is passed; other keys
	 * keep theirs.
	 */
	private static int normalizeMoveCooldownTicks(ServerPlayer player, String moveKey, int cooldownTicks) {
		if (isHigurumaGavelTossMove(moveKey)) {
			return GAVEL_TOSS_COOLDOWN_TICKS;
		}
		return cooldownTicks;
	}

	private static boolean isHigurumaGavelTossMove(String moveKey) {
		return parseNativeMoveKeyTechnique(moveKey) == HIGURUMA_TECHNIQUE_ID
			&& parseNativeMoveKeySelect(moveKey) == GAVEL_TOSS_SELECT;
	}

	/**
	 * Reading has a side effect: an expired entry is deleted, and an empty map and root are
	 * removed.
	 */
	private static int getRemainingMoveCooldown(ServerPlayer player, String moveKey) {
		CompoundTag root = getExistingRootData(player);
		if (root == null || !root.m_128425_(MOVE_COOLDOWNS_KEY, 10)) {
			return 0;
		}
		CompoundTag moveCooldowns = root.m_128469_(MOVE_COOLDOWNS_KEY);
		if (!moveCooldowns.m_128425_(moveKey, 4)) {
			return 0;
		}
		long remaining = moveCooldowns.m_128454_(moveKey) - player.m_9236_().m_46467_();
		if (remaining <= 0L) {
			moveCooldowns.m_128473_(moveKey);
			if (moveCooldowns.m_128431_().isEmpty()) {
				root.m_128473_(MOVE_COOLDOWNS_KEY);
				clearRootIfEmpty(player, root);
			}
			return 0;
		}
		return (int) remaining;
	}

	private static int getRemainingDisplayedMoveCooldown(ServerPlayer player, String moveKey) {
		return Math.max(getRemainingMoveCooldown(player, moveKey), getRemainingDisplayOnlyMoveCooldown(player, moveKey));
	}

	/**
	 * Same lazy deletion as the blocking map, with the result clamped to Integer.MAX_VALUE.
	 */
	private static int getRemainingDisplayOnlyMoveCooldown(ServerPlayer player, String moveKey) {
		CompoundTag root = getExistingRootData(player);
		if (root == null || !root.m_128425_(DISPLAY_MOVE_COOLDOWNS_KEY, 10)) {
			return 0;
		}
		CompoundTag moveCooldowns = root.m_128469_(DISPLAY_MOVE_COOLDOWNS_KEY);
		if (!moveCooldowns.m_128425_(moveKey, 4)) {
			return 0;
		}
		long remaining = moveCooldowns.m_128454_(moveKey) - player.m_9236_().m_46467_();
		if (remaining <= 0L) {
			moveCooldowns.m_128473_(moveKey);
			if (moveCooldowns.m_128431_().isEmpty()) {
				root.m_128473_(DISPLAY_MOVE_COOLDOWNS_KEY);
				clearRootIfEmpty(player, root);
			}
			return 0;
		}
		return remaining > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) remaining;
	}

	private static boolean hasGlobalCooldown(ServerPlayer player) {
		return isGlobalCooldownBlocking(player, false);
	}

	/**
	 * Moves the selected move's end tick earlier, or deletes it if it would end by now. It reports
	 * a change whenever an entry existed and leaves empty-root cleanup to the caller.
	 */
	private static boolean reduceSelectedMoveCooldown(ServerPlayer player, CompoundTag root, int reductionTicks) {
		if (player == null || root == null || reductionTicks <= 0 || !root.m_128425_(MOVE_COOLDOWNS_KEY, 10)) {
			return false;
		}
		String moveKey = getSelectedConfiguredMoveKey(player);
		if (moveKey.isBlank()) {
			return false;
		}
		CompoundTag moveCooldowns = root.m_128469_(MOVE_COOLDOWNS_KEY);
		if (!moveCooldowns.m_128425_(moveKey, 4)) {
			return false;
		}
		long currentEnd = moveCooldowns.m_128454_(moveKey);
		long reducedEnd = currentEnd - reductionTicks;
		long gameTime = player.m_9236_().m_46467_();
		// E.g. end 1100 at tick 1050 reduced by 80 gives 1020, which is already due, so the entry
		// is deleted.
		if (reducedEnd <= gameTime) {
			moveCooldowns.m_128473_(moveKey);
			if (moveCooldowns.m_128431_().isEmpty()) {
				root.m_128473_(MOVE_COOLDOWNS_KEY);
			}
		} else {
			moveCooldowns.m_128356_(moveKey, reducedEnd);
		}
		return true;
	}

	/**
	 * The displayed effect and the legacy end tick are reduced separately; a change to either is
	 * reported.
	 */
	private static boolean reduceGlobalCooldown(ServerPlayer player, CompoundTag root, int reductionTicks) {
		if (player == null || reductionTicks <= 0) {
			return false;
		}
		boolean changed = reduceDisplayedGlobalCooldownEffect(player, reductionTicks);
		if (root == null || !root.m_128425_(GLOBAL_COOLDOWN_UNTIL_KEY, 4)) {
			return changed;
		}
		long currentEnd = root.m_128454_(GLOBAL_COOLDOWN_UNTIL_KEY);
		long reducedEnd = currentEnd - reductionTicks;
		long gameTime = player.m_9236_().m_46467_();
		if (reducedEnd <= gameTime) {
			root.m_128473_(GLOBAL_COOLDOWN_UNTIL_KEY);
		} else {
			root.m_128356_(GLOBAL_COOLDOWN_UNTIL_KEY, reducedEnd);
		}
		return true;
	}

	private static boolean reduceDisplayedGlobalCooldownEffect(ServerPlayer player, int reductionTicks) {
		if (player == null || reductionTicks <= 0) {
			return false;
		}
		MobEffectInstance current = player.m_21124_(CursedKeysMobEffects.GLOBAL_TECHNIQUE_COOLDOWN.get());
		if (current == null) {
			return false;
		}
		// Removed and re-added because a shorter duration cannot replace a longer one in place.
		player.m_21195_(CursedKeysMobEffects.GLOBAL_TECHNIQUE_COOLDOWN.get());
		int reducedDuration = current.m_19557_() - reductionTicks;
		if (reducedDuration > 0) {
			player.m_7292_(new MobEffectInstance(
				CursedKeysMobEffects.GLOBAL_TECHNIQUE_COOLDOWN.get(),
				reducedDuration,
				current.m_19564_(),
				current.m_19571_(),
				current.m_19572_(),
				current.m_19575_()
			));
		}
		return true;
	}

	/**
	 * Returns 0 for every input, so the global-cooldown branches in the record methods are not
	 * taken.
	 */
	private static int computeGlobalCooldownTicks(ServerPlayer player, String moveKey, int fullCooldownTicks) {
		return 0;
	}

	/**
	 * Removes the pending entry in every case and returns 1.0 unless it was for this move key with
	 * a positive multiplier.
	 */
	private static double consumePendingNativeCooldownMultiplier(CompoundTag root, String moveKey) {
		if (root == null || moveKey == null || moveKey.isBlank()) {
			return 1.0d;
		}
		String pendingMoveKey = root.m_128461_(PENDING_NATIVE_MOVE_KEY);
		double multiplier = root.m_128459_(PENDING_NATIVE_COOLDOWN_MULTIPLIER_KEY);
		root.m_128473_(PENDING_NATIVE_MOVE_KEY);
		root.m_128473_(PENDING_NATIVE_COOLDOWN_MULTIPLIER_KEY);
		return !pendingMoveKey.isBlank() && pendingMoveKey.equals(moveKey) && multiplier > 0.0d
			? multiplier
			: 1.0d;
	}

	private static boolean isSelectedNativeMovePhysical(Player player) {
		if (player == null) {
			return false;
		}
		JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
			JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
			null
		).orElse(null);
		return playerVars != null && playerVars.PhysicalAttack;
	}

	/**
	 * Basic combo means a physical selection numbered 0 to 2.
	 */
	private static boolean isSelectedNativeBasicCombo(Player player) {
		if (!isSelectedNativeMovePhysical(player)) {
			return false;
		}
		JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
			JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
			null
		).orElse(null);
		if (playerVars == null) {
			return false;
		}
		int select = (int) Math.round(playerVars.PlayerSelectCurseTechnique);
		return select >= 0 && select <= 2;
	}

	/**
	 * Builds a fresh instance with a new duration and the old amplifier and display flags.
	 */
	private static MobEffectInstance copyEffectWithDuration(MobEffectInstance effectInstance, int duration) {
		return new MobEffectInstance(
			effectInstance.m_19544_(),
			duration,
			effectInstance.m_19564_(),
			effectInstance.m_19571_(),
			effectInstance.m_19572_(),
			effectInstance.m_19575_()
		);
	}

	/**
	 * Keeps whichever is longer, the new value or the remaining effect, and writes the same length
	 * both to the root end tick and to a hidden effect.
	 */
	private static void applyGlobalCooldown(ServerPlayer player, int globalCooldownTicks) {
		if (player == null || globalCooldownTicks <= 0) {
			return;
		}
		CompoundTag root = getRootData(player);
		clearLegacyAddonGlobalCooldown(player, root);
		MobEffectInstance current = player.m_21124_(CursedKeysMobEffects.GLOBAL_TECHNIQUE_COOLDOWN.get());
		int appliedDuration = Math.max(globalCooldownTicks, current == null ? 0 : current.m_19557_());
		root.m_128356_(GLOBAL_COOLDOWN_UNTIL_KEY, player.m_9236_().m_46467_() + appliedDuration);
		player.m_7292_(new MobEffectInstance(
			CursedKeysMobEffects.GLOBAL_TECHNIQUE_COOLDOWN.get(),
			appliedDuration,
			0,
			false,
			false,
			false
		));
	}

	/**
	 * Sends an unforced, throttled sync while a combat cooldown effect is running, so the client
	 * display keeps up with it.
	 */
	private static void syncNativeCombatCooldownIfNeeded(ServerPlayer player) {
		if (player == null) {
			return;
		}
		MobEffectInstance combatEffect = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		if (combatEffect != null && combatEffect.m_19557_() > 0) {
			syncCyclerCooldownSnapshot(player, false);
		}
	}

	/**
	 * Removes the magic cooldown effect on each tick that a root compound exists.
	 */
	private static void stripManagedTechniqueCooldownEffect(ServerPlayer player, CompoundTag root) {
		if (player == null || root == null) {
			return;
		}
		clearTechniqueDisplayedCooldownEffect(player);
	}

	/**
	 * Removes the combat cooldown effect unless a physical move is running.
	 */
	private static void stripTechniqueCombatLeak(ServerPlayer player, CompoundTag root) {
		if (player == null || hasActivePhysicalRuntime(player)) {
			return;
		}
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
	}

	private static boolean hasActivePhysicalRuntime(ServerPlayer player) {
		return player != null
			&& (hasActiveNativePhysicalRuntime(player) || SharedTechniqueMoveHandler.hasActivePhysicalMove(player));
	}

	/**
	 * Marking a new move also resets the recorded flag so its cooldown is recorded afresh.
	 */
	private static void markActiveNativePhysicalRuntime(ServerPlayer player, String moveKey) {
		if (player == null || moveKey == null || moveKey.isBlank()) {
			return;
		}
		CompoundTag root = getRootData(player);
		root.m_128359_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, moveKey);
		root.m_128473_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY);
	}

	/**
	 * Records a physical move's cooldown once, after its action has begun, reading the combat
	 * effect's duration.
	 */
	private static void confirmActiveNativePhysicalRuntime(ServerPlayer player, CompoundTag root) {
		if (player == null || root == null
			|| !root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)
			|| root.m_128471_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY)) {
			return;
		}
		String moveKey = root.m_128461_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY);
		MobEffectInstance combat = player.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
		int observedCooldownTicks = combat != null ? combat.m_19557_() : 0;
		// For Black Flash the stored COOLDOWN_TICKS value stands in when there is no combat
		// effect.
		if (observedCooldownTicks <= 0 && isItadoriBlackFlashMove(moveKey)) {
			observedCooldownTicks = readPersistentCooldownTicks(player);
		}
		if (moveKey == null || moveKey.isBlank() || observedCooldownTicks <= 0) {
			return;
		}
		if (!hasNativePhysicalActionStarted(player, moveKey)) {
			return;
		}
		int cooldownTicks = normalizeMoveCooldownTicks(player, moveKey, observedCooldownTicks);
		recordPerMoveCooldown(player, moveKey, cooldownTicks);
		// The same value goes to the move's own entry and to the shared physical end tick.
		recordPhysicalCooldown(player, cooldownTicks);
		root.m_128379_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY, true);
	}

	private static final int ITADORI_TECHNIQUE_ID = 21;
	private static final int ITADORI_SECONDARY_TECHNIQUE_ID = 84;
	private static final int ITADORI_BLACK_FLASH_SELECT = 7;
	private static final int HIGURUMA_TECHNIQUE_ID = 27;
	private static final int GAVEL_TOSS_SELECT = 7;
	/**
	 * 200 ticks, which is 10 seconds at the game's 20 ticks per second.
	 */
	private static final int GAVEL_TOSS_COOLDOWN_TICKS = 200;
	private static final int DOMAIN_SELECT = 20;
	private static final int DOMAIN_MOVE_COOLDOWN_TICKS = 3600;

	private static boolean isItadoriBlackFlashMove(String moveKey) {
		int techniqueId = parseNativeMoveKeyTechnique(moveKey);
		return (techniqueId == ITADORI_TECHNIQUE_ID || techniqueId == ITADORI_SECONDARY_TECHNIQUE_ID)
			&& parseNativeMoveKeySelect(moveKey) == ITADORI_BLACK_FLASH_SELECT;
	}

	/**
	 * Each move type is judged by the counter it advances; unknown moves count as started when any
	 * of those counters or the attack flag is set.
	 */
	private static boolean hasNativePhysicalActionStarted(ServerPlayer player, String moveKey) {
		if (player == null) {
			return false;
		}
		if (isItadoriBlackFlashMove(moveKey)) {
			return host(player).m_128459_("cnt2") > 0.0d || host(player).m_128471_("attack");
		}
		if (isJumpAttackRuntime(player, moveKey)) {
			return host(player).m_128459_("cnt5") > 0.0d;
		}
		if (isRunAttackRuntime(player, moveKey)) {
			return host(player).m_128459_("cnt8") > 0.0d;
		}
		return host(player).m_128459_("cnt2") > 0.0d
			|| host(player).m_128459_("cnt5") > 0.0d
			|| host(player).m_128459_("cnt8") > 0.0d
			|| host(player).m_128471_("attack");
	}

	/**
	 * During jump counter 10 to 14 it raises vertical speed back up to y_power, capped at 1.5, but
	 * never lowers it.
	 */
	private static void reinforceNativeJumpAttackVerticalMotion(ServerPlayer player, CompoundTag root) {
		if (player == null || root == null || !root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)) {
			return;
		}
		String moveKey = root.m_128461_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY);
		if (!isJumpAttackRuntime(player, moveKey)) {
			return;
		}
		double jumpCounter = host(player).m_128459_("cnt5");
		double yPower = host(player).m_128459_("y_power");
		if (jumpCounter < 10.0d || jumpCounter > 14.0d || yPower <= 0.05d) {
			return;
		}
		Vec3 motion = player.m_20184_();
		// E.g. y_power 2.0 is capped to 1.5; a current upward speed of 1.6 is left as it is.
		double restoredY = Math.min(yPower, 1.5d);
		if (motion.f_82480_ + 0.0001d >= restoredY) {
			return;
		}
		player.m_20334_(motion.f_82479_, restoredY, motion.f_82481_);
		player.f_19789_ = 0.0f;
	}

	/**
	 * During run counter 0 to 12 it restores the dash if horizontal speed dropped to 0.2 or below
	 * (squared speed at most 0.04), using the same push as kickstartNativeRunAttackMotion.
	 */
	private static void reinforceNativeRunAttackMotion(ServerPlayer player, CompoundTag root) {
		if (player == null || root == null || !root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)) {
			return;
		}
		String moveKey = root.m_128461_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY);
		if (!isRunAttackRuntime(player, moveKey)) {
			return;
		}
		double runCounter = host(player).m_128459_("cnt8");
		if (runCounter < 0.0d || runCounter > 12.0d) {
			return;
		}
		Vec3 motion = player.m_20184_();
		double horizontalSpeedSqr = motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_;
		if (horizontalSpeedSqr > 0.04d) {
			return;
		}
		Vec3 look = player.m_20154_();
		double horizontalLook = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
		if (horizontalLook <= 0.0001d) {
			return;
		}
		double speed = 1.25d;
		double y = player.m_20096_() ? Math.max(motion.f_82480_, 0.05d) : motion.f_82480_;
		player.m_20334_(
			(look.f_82479_ / horizontalLook) * speed,
			y,
			(look.f_82481_ / horizontalLook) * speed
		);
		player.f_19812_ = true;
		player.f_19789_ = 0.0f;
	}

	/**
	 * Matches by the runtime skill value first, then by select 6 in the key, so a jump attack is
	 * detected even when the key is missing.
	 */
	private static boolean isJumpAttackRuntime(ServerPlayer player, String moveKey) {
		if (player != null) {
			double skill = host(player).m_128459_("skill");
			if (Math.abs(skill - 4203.0d) < 0.0001d || Math.abs(skill + 94.0d) < 0.0001d) {
				return true;
			}
		}
		if (moveKey == null || moveKey.isBlank()) {
			return false;
		}
		int lastColon = moveKey.lastIndexOf(':');
		if (lastColon < 0 || lastColon >= moveKey.length() - 1) {
			return false;
		}
		try {
			return Integer.parseInt(moveKey.substring(lastColon + 1)) == 6;
		} catch (NumberFormatException ignored) {
			return false;
		}
	}

	/**
	 * Matches by the runtime skill value first, then by the run attack name check.
	 */
	private static boolean isRunAttackRuntime(ServerPlayer player, String moveKey) {
		if (player != null) {
			double skill = host(player).m_128459_("skill");
			if (Math.abs(skill - 4204.0d) < 0.0001d || Math.abs(skill + 93.0d) < 0.0001d) {
				return true;
			}
		}
		return isNativeRunAttackMove(player, moveKey);
	}

	/**
	 * Drops the tracked physical move once the press flag, skill and technique effect are all
	 * gone, meaning the move has finished.
	 */
	private static void reconcileActiveNativePhysicalRuntime(ServerPlayer player, CompoundTag root) {
		if (player == null
			|| root == null
			|| !root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)
			|| host(player).m_128471_("PRESS_Z")
			|| Math.abs(host(player).m_128459_("skill")) > 0.0001d
			|| player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			return;
		}
		root.m_128473_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY);
		root.m_128473_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY);
	}

	/**
	 * A stun cancels the tracked physical move along with its press flag, target and cooldown
	 * value; a cooldown already recorded stays in place.
	 */
	private static void suspendNativePhysicalRuntimeForStun(ServerPlayer player) {
		CompoundTag root = getExistingRootData(player);
		if (root == null || !root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)) {
			return;
		}
		root.m_128473_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY);
		root.m_128473_(ACTIVE_NATIVE_PHYSICAL_COOLDOWN_RECORDED_KEY);
		host(player).m_128379_("PRESS_Z", false);
		host(player).m_128473_("TARGET1");
		host(player).m_128347_("COOLDOWN_TICKS", 0.0d);
		clearRootIfEmpty(player, root);
	}

	/**
	 * Any single leftover value counts, including a non-zero skill or cooldown value.
	 */
	private static boolean hasLingeringNativeRuntime(ServerPlayer player) {
		return player != null && (
			host(player).m_128471_("PRESS_Z")
				|| Math.abs(host(player).m_128459_("skill")) > 0.0001d
				|| Math.abs(host(player).m_128459_("COOLDOWN_TICKS")) > 0.0001d
				|| host(player).m_128441_("TARGET1")
				|| player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())
		);
	}

	private static void clearTechniqueDisplayedCooldownEffect(ServerPlayer player) {
		if (player == null) {
			return;
		}
		player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
	}

	/**
	 * A non-positive duration removes the effect instead of adding one.
	 */
	private static void applyTechniqueDisplayedCooldownEffect(ServerPlayer player, int cooldownTicks) {
		if (player == null || cooldownTicks <= 0) {
			clearTechniqueDisplayedCooldownEffect(player);
			return;
		}
		player.m_7292_(new MobEffectInstance(
			JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
			cooldownTicks,
			0,
			false,
			false,
			false
		));
	}

	/**
	 * Same lazy deletion of an expired entry as the per-move reads.
	 */
	private static int getRemainingLegacyGlobalCooldownTicks(ServerPlayer player) {
		CompoundTag root = getExistingRootData(player);
		if (root == null || !root.m_128425_(GLOBAL_COOLDOWN_UNTIL_KEY, 4)) {
			return 0;
		}
		long remaining = root.m_128454_(GLOBAL_COOLDOWN_UNTIL_KEY) - player.m_9236_().m_46467_();
		if (remaining <= 0L) {
			root.m_128473_(GLOBAL_COOLDOWN_UNTIL_KEY);
			clearRootIfEmpty(player, root);
			return 0;
		}
		return (int) remaining;
	}

	/**
	 * All managed and native runtime values live in the player's persistent data compound.
	 */
	private static CompoundTag host(Player player) {
		return player.getPersistentData();
	}

	/**
	 * Creates the root compound on demand, so callers that write always get a live compound.
	 */
	private static CompoundTag getRootData(ServerPlayer player) {
		CompoundTag persistentData = host(player);
		if (!persistentData.m_128425_(ROOT_KEY, 10)) {
			persistentData.m_128365_(ROOT_KEY, new CompoundTag());
		}
		return persistentData.m_128469_(ROOT_KEY);
	}

	/**
	 * Never creates the root, so read-only paths leave no empty compound behind.
	 */
	private static CompoundTag getExistingRootData(ServerPlayer player) {
		if (player == null) {
			return null;
		}
		CompoundTag persistentData = host(player);
		return !persistentData.m_128425_(ROOT_KEY, 10) ? null : persistentData.m_128469_(ROOT_KEY);
	}

	private static CompoundTag getMoveCooldownData(CompoundTag root) {
		if (!root.m_128425_(MOVE_COOLDOWNS_KEY, 10)) {
			root.m_128365_(MOVE_COOLDOWNS_KEY, new CompoundTag());
		}
		return root.m_128469_(MOVE_COOLDOWNS_KEY);
	}

	private static CompoundTag getDisplayMoveCooldownData(CompoundTag root) {
		if (!root.m_128425_(DISPLAY_MOVE_COOLDOWNS_KEY, 10)) {
			root.m_128365_(DISPLAY_MOVE_COOLDOWNS_KEY, new CompoundTag());
		}
		return root.m_128469_(DISPLAY_MOVE_COOLDOWNS_KEY);
	}

	private static void clearActiveMove(CompoundTag root) {
		root.m_128473_(ACTIVE_MOVE_KEY);
		root.m_128473_(ACTIVE_COOLDOWN_KEY);
		root.m_128473_(ACTIVE_DELAYED_START_KEY);
	}

	/**
	 * Starts the cooldown only for a delayed entry whose key is released and whose technique
	 * effect has ended.
	 */
	private static void startDelayedCooldownIfReleased(ServerPlayer player, CompoundTag root) {
		if (root == null || !root.m_128471_(ACTIVE_DELAYED_START_KEY)) {
			return;
		}
		if (host(player).m_128471_("PRESS_Z")) {
			return;
		}
		if (player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
			return;
		}
		String moveKey = root.m_128461_(ACTIVE_MOVE_KEY);
		int fullCooldown = root.m_128451_(ACTIVE_COOLDOWN_KEY);
		startDelayedCooldownNow(player, root, moveKey, fullCooldown);
		syncCyclerCooldownSnapshot(player, true);
	}

	private static void startDelayedCooldownNow(ServerPlayer player, CompoundTag root, String moveKey, int fullCooldownTicks) {
		// A bad input still clears the delayed flag so the entry is not retried.
		if (player == null || root == null || moveKey == null || moveKey.isBlank() || fullCooldownTicks <= 0) {
			if (root != null) {
				root.m_128379_(ACTIVE_DELAYED_START_KEY, false);
			}
			return;
		}
		int effectiveCooldownTicks = normalizeMoveCooldownTicks(player, moveKey, fullCooldownTicks);
		int globalCooldownTicks = computeGlobalCooldownTicks(player, moveKey, effectiveCooldownTicks);
		if (globalCooldownTicks > 0) {
			applyGlobalCooldown(player, globalCooldownTicks);
		}
		// E.g. at tick 500 with 100 ticks the move ends at 600, and a matching displayed effect is
		// applied.
		long endsAt = player.m_9236_().m_46467_() + effectiveCooldownTicks;
		getMoveCooldownData(root).m_128356_(moveKey, endsAt);
		root.m_128379_(ACTIVE_DELAYED_START_KEY, false);
		applyTechniqueDisplayedCooldownEffect(player, effectiveCooldownTicks);
	}

	private static boolean pruneExpiredMoveCooldowns(ServerPlayer player, CompoundTag root) {
		boolean changed = pruneExpiredCooldownTag(player, root, MOVE_COOLDOWNS_KEY);
		changed |= pruneExpiredCooldownTag(player, root, DISPLAY_MOVE_COOLDOWNS_KEY);
		return changed;
	}

	/**
	 * Iterates over a copy of the key set, because entries are removed during the loop; non-long
	 * entries are removed as well.
	 */
	private static boolean pruneExpiredCooldownTag(ServerPlayer player, CompoundTag root, String tagKey) {
		if (player == null || root == null || !root.m_128425_(tagKey, 10)) {
			return false;
		}
		CompoundTag moveCooldowns = root.m_128469_(tagKey);
		if (moveCooldowns.m_128431_().isEmpty()) {
			root.m_128473_(tagKey);
			return false;
		}
		long gameTime = player.m_9236_().m_46467_();
		boolean changed = false;
		for (String moveKey : new ArrayList<>(moveCooldowns.m_128431_())) {
			if (!moveCooldowns.m_128425_(moveKey, 4) || moveCooldowns.m_128454_(moveKey) <= gameTime) {
				moveCooldowns.m_128473_(moveKey);
				changed = true;
			}
		}
		if (moveCooldowns.m_128431_().isEmpty()) {
			root.m_128473_(tagKey);
		}
		return changed;
	}

	/**
	 * Also removes the UNSTABLE effect when it matches the legacy cooldown it was paired with.
	 */
	private static void clearLegacyAddonGlobalCooldown(ServerPlayer player, CompoundTag root) {
		if (player == null || root == null || !root.m_128425_(GLOBAL_COOLDOWN_UNTIL_KEY, 4)) {
			return;
		}
		if (isAddonManagedGlobalCooldownUnstable(player)) {
			player.m_21195_(JujutsucraftModMobEffects.UNSTABLE.get());
		}
		root.m_128473_(GLOBAL_COOLDOWN_UNTIL_KEY);
	}

	/**
	 * LAST_SYNC_TICK_KEY is not counted, so a root holding only the sync tick is treated as empty
	 * and removed.
	 */
	private static boolean hasPersistentManagedState(CompoundTag root) {
		if (root == null) {
			return false;
		}
		if (root.m_128425_(ACTIVE_MOVE_KEY, 8)
			|| root.m_128425_(ACTIVE_COOLDOWN_KEY, 99)
			|| root.m_128425_(ACTIVE_DELAYED_START_KEY, 1)
			|| root.m_128425_(PHYSICAL_COOLDOWN_UNTIL_KEY, 4)
			|| root.m_128425_(ACTIVE_NATIVE_PHYSICAL_MOVE_KEY, 8)
			|| root.m_128425_(PENDING_NATIVE_MOVE_KEY, 8)
			|| root.m_128425_(PENDING_NATIVE_COOLDOWN_MULTIPLIER_KEY, 99)
			|| root.m_128425_(GLOBAL_COOLDOWN_UNTIL_KEY, 4)) {
			return true;
		}
		if (root.m_128425_(MOVE_COOLDOWNS_KEY, 10)) {
			CompoundTag moveCooldowns = root.m_128469_(MOVE_COOLDOWNS_KEY);
			if (!moveCooldowns.m_128431_().isEmpty()) {
				return true;
			}
		}
		if (root.m_128425_(DISPLAY_MOVE_COOLDOWNS_KEY, 10)) {
			CompoundTag moveCooldowns = root.m_128469_(DISPLAY_MOVE_COOLDOWNS_KEY);
			return !moveCooldowns.m_128431_().isEmpty();
		}
		return false;
	}

	private static void clearRootIfEmpty(ServerPlayer player, CompoundTag root) {
		if (player == null || root == null) {
			return;
		}
		if (!hasPersistentManagedState(root)) {
			host(player).m_128473_(ROOT_KEY);
		}
	}

	/**
	 * Skipped when the selection is 20 or 21. Otherwise an unforced call is dropped if the last
	 * sync was under 10 ticks ago, e.g. 1005 after 1000.
	 */
	private static void syncCyclerCooldownSnapshot(ServerPlayer player, boolean force) {
		if (player == null) {
			return;
		}
		JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
			JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
			null
		).orElse(null);
		if (playerVars != null) {
			long sel = Math.round(playerVars.PlayerSelectCurseTechnique);
			if (sel == 20L || sel == 21L) {
				return;
			}
		}
		CompoundTag root = getRootData(player);
		long gameTime = player.m_9236_().m_46467_();
		if (!force && gameTime - root.m_128454_(LAST_SYNC_TICK_KEY) < 10L) {
			return;
		}
		root.m_128356_(LAST_SYNC_TICK_KEY, gameTime);
		CyclerCustomizationService.syncToPlayer(player, false);
	}

	/**
	 * Overwrites any earlier end tick for the key, even a later one.
	 */
	private static void recordPerMoveCooldown(ServerPlayer player, String moveKey, int cooldownTicks) {
		if (player == null || moveKey == null || moveKey.isBlank() || cooldownTicks <= 0) {
			return;
		}
		int effectiveCooldownTicks = normalizeMoveCooldownTicks(player, moveKey, cooldownTicks);
		CD_LOGGER.info("[RECORD-COOLDOWN] moveKey={} ticks={}", moveKey, effectiveCooldownTicks);
		CompoundTag root = getRootData(player);
		getMoveCooldownData(root).m_128356_(moveKey, player.m_9236_().m_46467_() + effectiveCooldownTicks);
		syncCyclerCooldownSnapshot(player, true);
	}

	/**
	 * Writes to the display-only map, so the entry shows on the cycler but does not block starts.
	 */
	private static void recordDisplayOnlyMoveCooldown(ServerPlayer player, String moveKey, int cooldownTicks) {
		if (player == null || moveKey == null || moveKey.isBlank() || cooldownTicks <= 0) {
			return;
		}
		int effectiveCooldownTicks = normalizeMoveCooldownTicks(player, moveKey, cooldownTicks);
		CompoundTag root = getRootData(player);
		getDisplayMoveCooldownData(root).m_128356_(moveKey, player.m_9236_().m_46467_() + effectiveCooldownTicks);
		syncCyclerCooldownSnapshot(player, true);
	}

	/**
	 * Overwrites the shared physical end tick with now plus the given ticks.
	 */
	private static void recordPhysicalCooldown(ServerPlayer player, int cooldownTicks) {
		if (player == null || cooldownTicks <= 0) {
			return;
		}
		CompoundTag root = getRootData(player);
		root.m_128356_(PHYSICAL_COOLDOWN_UNTIL_KEY, player.m_9236_().m_46467_() + cooldownTicks);
		syncCyclerCooldownSnapshot(player, true);
	}

	/**
	 * Starts the cooldown at once and drops any held entry for the player.
	 */
	private static void recordImmediateTechniqueMoveStart(ServerPlayer player, String moveKey, int fullCooldownTicks) {
		if (player == null || moveKey == null || moveKey.isBlank() || fullCooldownTicks <= 0) {
			return;
		}
		CompoundTag root = getRootData(player);
		int effectiveCooldownTicks = normalizeMoveCooldownTicks(player, moveKey, fullCooldownTicks);
		int globalCooldownTicks = computeGlobalCooldownTicks(player, moveKey, effectiveCooldownTicks);
		if (globalCooldownTicks > 0) {
			applyGlobalCooldown(player, globalCooldownTicks);
		}
		long endsAt = player.m_9236_().m_46467_() + effectiveCooldownTicks;
		getMoveCooldownData(root).m_128356_(moveKey, endsAt);
		clearActiveMove(root);
		applyTechniqueDisplayedCooldownEffect(player, effectiveCooldownTicks);
		clearRootIfEmpty(player, root);
	}

	/**
	 * Holds an effect's state so that runPhysicalStartCheck can put it back; a null snapshot
	 * stands for an effect that was absent.
	 */
	private record EffectSnapshot(int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		private static EffectSnapshot capture(MobEffectInstance instance) {
			if (instance == null) {
				return null;
			}
			return new EffectSnapshot(
				instance.m_19557_(),
				instance.m_19564_(),
				instance.m_19571_(),
				instance.m_19572_(),
				instance.m_19575_()
			);
		}

		private static void restore(ServerPlayer player, MobEffect effect, EffectSnapshot snapshot) {
			if (player == null || effect == null) {
				return;
			}
			if (snapshot == null) {
				player.m_21195_(effect);
				return;
			}
			player.m_7292_(new MobEffectInstance(
				effect,
				snapshot.duration,
				snapshot.amplifier,
				snapshot.ambient,
				snapshot.visible,
				snapshot.showIcon
			));
		}
	}
}
