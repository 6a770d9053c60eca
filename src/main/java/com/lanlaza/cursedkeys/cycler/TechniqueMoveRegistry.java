/*
 * Lists, resolves and starts the custom borrowed technique moves that the cycler offers on the
 * server. The listing methods walk every shared move value and key each entry by id, which keeps
 * enum order. Resolution first uses the registry's selected move id, then falls back to the active
 * entry stored in root data, and clears whichever one no longer maps to an available custom move.
 * Starting a move passes stun and cooldown gates, rewrites the player's selected-technique
 * variables for this move, runs the native start check, charges curse power, and then writes
 * runtime persistent data. A snapshot record lets every failed step roll those variables back.
 */
package com.lanlaza.cursedkeys.cycler;

import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;
import com.lanlaza.cursedkeys.debug.PhysicalMoveDebugService;
import com.lanlaza.cursedkeys.network.CursedKeysNetwork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.LogicStartProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * Custom technique move registry/dispatcher for CURSED_KEYS.
 *
 * Owns:
 * - custom move lists
 * - selected custom move resolution
 * - shared move display-state bookkeeping
 * - custom move start orchestration
 * - borrowed runtime metadata handoff
 */
final class TechniqueMoveRegistry {

    private static final double TRUE_STRIKE_FULL_CHARGE_COUNTER = 10.0D;

    /**
     * A native select slot stays in the list only when no available shared move claims the same
     * display select number; the lookup is findReplacementMoveForNativeSelect.
     */
    static boolean shouldIncludeNativeMove(ServerPlayer player, int techniqueId, int selectNumber) {
        return !hasReplacementCustomMoveOnSelect(player, techniqueId, selectNumber);
    }

    /**
     * Builds the list of moves usable right now. The LinkedHashMap keeps declaration order, and a
     * repeated id overwrites the earlier value while keeping the first position.
     */
    static List<CyclerMoveEntry> getCustomMoves(ServerPlayer player, int techniqueId) {
        LinkedHashMap<String, CyclerMoveEntry> moves = new LinkedHashMap<>();
        for (SharedTechniqueMove move : SharedTechniqueMove.values()) {
            addBorrowedMoveIfAvailable(moves, player, techniqueId, move);
        }
        return new ArrayList<>(moves.values());
    }

    /**
     * Mirrors getCustomMoves but filters by editor visibility instead of availability, so the
     * editor can list moves the player cannot use at the moment.
     */
    static List<CyclerMoveEntry> getEditorCustomMoves(ServerPlayer player, int techniqueId) {
        LinkedHashMap<String, CyclerMoveEntry> moves = new LinkedHashMap<>();
        for (SharedTechniqueMove move : SharedTechniqueMove.values()) {
            addBorrowedMoveIfEditorVisible(moves, player, techniqueId, move);
        }
        return new ArrayList<>(moves.values());
    }

    /**
     * Returns the first available move, in enum order, whose display select number equals
     * selectNumber. Null means nothing replaces the native move in that slot.
     */
    static CyclerMoveEntry findReplacementMoveForNativeSelect(ServerPlayer player, int techniqueId, int selectNumber) {
        for (SharedTechniqueMove move : SharedTechniqueMove.values()) {
            if (move.displaySelectNumber() == selectNumber && move.isAvailable(player, techniqueId)) {
                return CyclerCustomizationService.buildBorrowedTechniqueMoveEntry(move);
            }
        }
        return null;
    }

    /**
     * The registry's selected id wins. An id that parses to a native select number (zero or more)
     * means a native move is chosen, and null is returned without clearing anything. A custom id
     * that no longer resolves is cleared, and resolution falls through to the stored active entry.
     * A null player or an active bypass returns null before any state is read or cleared.
     */
    static CyclerMoveEntry resolveSelectedCustomMove(ServerPlayer player) {
        if (player == null || CyclerCustomizationService.shouldBypass()) {
            return null;
        }

        int techniqueId = CyclerCustomizationService.getCurrentTechniqueId(player);
        String selectedMoveId = CyclerCustomizationService.getSelectedMoveIdForRegistry(player, techniqueId);
        if (selectedMoveId != null) {
            if (CyclerCustomizationService.parseNativeMoveSelectNumber(selectedMoveId) >= 0) {
                return null;
            }

            CyclerMoveEntry selected = findById(player, techniqueId, selectedMoveId);
            if (selected != null && selected.custom()) {
                return selected;
            }

            // Clearing the stale id here stops it from being checked again on every later call.
            CyclerCustomizationService.clearSelectedMoveIdForRegistry(player, techniqueId);
        }

        CompoundTag rootData = CyclerCustomizationService.getRootDataForRegistry(player);
        // The stored active entry counts only when the technique value saved beside it equals the
        // current technique. For any other technique it is left as it is.
        if (techniqueId == rootData.m_128451_(CyclerCustomizationService.getActiveTechniqueKeyForRegistry())) {
            String activeEntryId = rootData.m_128461_(CyclerCustomizationService.getActiveEntryKeyForRegistry());
            CyclerMoveEntry stored = findById(player, techniqueId, activeEntryId);
            if (stored != null && stored.custom()) {
                return stored;
            }
            // Clearing here means the display is not restored to a custom move that has stopped
            // resolving.
            CyclerCustomizationService.clearActiveCustomEntry(player);
        }

        return null;
    }

    /**
     * Returns true once a start was attempted, even if startBorrowedMove then refuses it because
     * of a stun, cooldown, failed start check or too little curse power. Returns false only when
     * nothing custom is selected or the id names no borrowed move.
     */
    static boolean startSelectedCustomMove(LevelAccessor world, double x, double y, double z, ServerPlayer player) {
        CyclerMoveEntry selectedMove = resolveSelectedCustomMove(player);
        if (selectedMove == null) {
            return false;
        }

        BorrowedTechniqueMove borrowedMove = BorrowedTechniqueMove.fromId(selectedMove.id());
        if (borrowedMove != null) {
            startBorrowedMove(world, x, y, z, player, borrowedMove, selectedMove);
            return true;
        }
        return false;
    }

    /**
     * Same dispatch as startSelectedCustomMove, but for an entry supplied by the caller. A null
     * entry, a null player or a non-custom entry is rejected with false.
     */
    static boolean startConfiguredCustomMove(LevelAccessor world, double x, double y, double z, ServerPlayer player,
                                             CyclerMoveEntry move) {
        if (move == null || player == null || !move.custom()) {
            return false;
        }

        BorrowedTechniqueMove borrowedMove = BorrowedTechniqueMove.fromId(move.id());
        if (borrowedMove != null) {
            startBorrowedMove(world, x, y, z, player, borrowedMove, move);
            return true;
        }
        return false;
    }

    static boolean hasSelectedCustomMove(Entity entity) {
        return entity instanceof ServerPlayer player && resolveSelectedCustomMove(player) != null;
    }

    static boolean hasSelectedPhysicalMove(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }

        CyclerMoveEntry move = resolveSelectedCustomMove(player);
        return move != null && move.physical();
    }

    /**
     * When nothing custom resolves, the active entry is cleared so the display falls back instead
     * of keeping a stale move.
     */
    static void restoreSelectedCustomMoveDisplay(ServerPlayer player) {
        CyclerMoveEntry selectedMove = resolveSelectedCustomMove(player);
        if (selectedMove != null) {
            CyclerCustomizationService.applyCustomMoveDisplayForRegistry(player, selectedMove);
        } else {
            CyclerCustomizationService.clearActiveCustomEntry(player);
        }
    }

    /**
     * A null or blank id, an unknown id and a move that is unavailable for this technique all
     * return null, and the resolve path treats null as stale.
     */
    private static CyclerMoveEntry findById(ServerPlayer player, int techniqueId, String moveId) {
        if (moveId == null || moveId.isBlank()) {
            return null;
        }

        BorrowedTechniqueMove borrowedMove = BorrowedTechniqueMove.fromId(moveId);
        return borrowedMove != null && borrowedMove.isAvailable(player, techniqueId)
                ? CyclerCustomizationService.buildBorrowedTechniqueMoveEntry(borrowedMove)
                : null;
    }

    private static void addBorrowedMoveIfAvailable(LinkedHashMap<String, CyclerMoveEntry> moves, ServerPlayer player,
                                                   int techniqueId, BorrowedTechniqueMove move) {
        if (move.isAvailable(player, techniqueId)) {
            moves.put(move.id(), CyclerCustomizationService.buildBorrowedTechniqueMoveEntry(move));
        }
    }

    private static void addBorrowedMoveIfEditorVisible(LinkedHashMap<String, CyclerMoveEntry> moves,
                                                       ServerPlayer player, int techniqueId, BorrowedTechniqueMove move) {
        if (move.isEditorVisible(player, techniqueId)) {
            moves.put(move.id(), CyclerCustomizationService.buildBorrowedTechniqueMoveEntry(move));
        }
    }

    private static boolean hasReplacementCustomMoveOnSelect(ServerPlayer player, int techniqueId, int selectNumber) {
        return findReplacementMoveForNativeSelect(player, techniqueId, selectNumber) != null;
    }

    private static void startBorrowedMove(LevelAccessor world, double x, double y, double z, ServerPlayer player,
                                          BorrowedTechniqueMove move, CyclerMoveEntry entry) {
        // The stun check comes first, so a stunned player is refused before any state changes.
        if (TechniqueCooldownService.isStunned(player)) {
            TechniqueCooldownService.sendDontUseMessage(player);
            return;
        }

        // For a non-physical move, the native physical runtime is cleared and any active physical
        // shared move is cancelled before the cooldown check, so this happens even when the start
        // is then blocked.
        if (!move.physical()) {
            TechniqueCooldownService.clearActiveNativePhysicalRuntime(player);
        }

        if (!move.physical() && SharedTechniqueMoveHandler.hasActivePhysicalMove(player)) {
            SharedTechniqueMoveHandler.cancelActiveMove(player);
        }

        String moveId = move.id();
        // On a block, only the display is reapplied and a message is sent; no player variables
        // have been touched yet.
        if (TechniqueCooldownService.shouldBlockCustomMoveStart(player, moveId, move.physical())) {
            CyclerCustomizationService.applyCustomMoveDisplayForRegistry(player, entry);
            TechniqueCooldownService.sendDontUseMessage(player);
            return;
        }

        JujutsucraftModVariables.PlayerVariables playerVars = CyclerCustomizationService.getPlayerVariables(player);
        // The snapshot is taken before prepareSharedMoveDisplayState overwrites the variables. It
        // is restored on each failure path and on any RuntimeException, which is then rethrown.
        SharedMoveDisplayState previousDisplayState = SharedMoveDisplayState.capture(playerVars);
        double cost = CyclerCustomizationService.computeMoveDisplayCostForRegistry(player, entry);
        boolean creative = player.m_7500_();

        try {
            // The variables are set before LogicStartProcedure runs, so the start check runs with
            // this move's select number, cost and physical flag in place.
            prepareSharedMoveDisplayState(playerVars, move, entry, cost);

            // Physical moves go through the physical start check, and other moves run with a start
            // context of false. Either way, the boolean decides whether the start continues.
            boolean allowed = move.physical()
                    ? TechniqueCooldownService.runPhysicalStartCheck(player, () -> LogicStartProcedure.execute(player))
                    : TechniqueCooldownService.runWithStartContext(false, () -> LogicStartProcedure.execute(player));
            if (!allowed) {
                previousDisplayState.restore(playerVars);
                CyclerCustomizationService.applyCustomMoveDisplayForRegistry(player, entry);
                SharedTechniqueMoveHandler.sendDontUseMessage(player);
                return;
            }

            // Example: a cost of 50 with 40 curse power fails here and rolls back. Creative
            // players skip both this check and the deduction below.
            if (!creative && playerVars.PlayerCursePower < cost) {
                previousDisplayState.restore(playerVars);
                CyclerCustomizationService.applyCustomMoveDisplayForRegistry(player, entry);
                SharedTechniqueMoveHandler.sendDontUseMessage(player);
                return;
            }

            if (!creative) {
                playerVars.PlayerCursePower -= cost;
            }
            playerVars.noChangeTechnique = false;
            // The sync follows the deduction, so the sent variables already include the reduced
            // curse power.
            playerVars.syncPlayerVariables(player);
        } catch (RuntimeException exception) {
            previousDisplayState.restore(playerVars);
            throw exception;
        }

        // The runtime start runs only after the try block completes, so a refused start never
        // writes PRESS_Z, skill or COOLDOWN_TICKS.
        applySharedMoveRuntimeStart(player, move);
        SharedTechniqueMoveHandler.markMoveActive(player, move);
        PhysicalMoveDebugService.logSharedStart(player, move.id(), move.physical(), "server_start");

        // Physical moves sync their start to clients by id and call m_21195_ with
        // COOLDOWN_TIME_COMBAT. Only non-physical moves record the custom move cooldown below.
        if (move.physical()) {
            CursedKeysNetwork.syncSharedPhysicalMoveStart(player, move.id());
            player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
        }

        if (!move.physical()) {
            TechniqueCooldownService.recordCustomMoveStart(player, moveId, move.cooldownTicks());
        }
        SharedTechniqueMoveHandler.scheduleTapRelease(player, move);
        // The entry's display is applied last, after the start is recorded and the tap release is
        // scheduled.
        CyclerCustomizationService.applyCustomMoveDisplayForRegistry(player, entry);
    }

    private static void prepareSharedMoveDisplayState(JujutsucraftModVariables.PlayerVariables playerVars,
                                                      BorrowedTechniqueMove move, CyclerMoveEntry entry,
                                                      double displayedCost) {
        // If any argument is null, nothing is written, and the caller goes on with the player
        // variables unchanged.
        if (playerVars == null || move == null || entry == null) {
            return;
        }

        playerVars.PlayerSelectCurseTechnique = entry.selectNumber();
        playerVars.PlayerSelectCurseTechniqueCost = displayedCost;
        playerVars.PlayerSelectCurseTechniqueCostOrgin = move.baseCost();
        playerVars.PhysicalAttack = move.physical();
        playerVars.PassiveTechnique = move.passive();
        playerVars.noChangeTechnique = false;
        playerVars.PlayerSelectCurseTechniqueName = entry.displayName();
    }

    /**
     * Examples: a null move gives 10, a physical move for a player whose m_7500_ check passes
     * gives 10, cooldownTicks of 0 or less gives 1, and 40 gives 40.
     */
    static int resolveSharedMovePersistentCooldownTicks(Player player, BorrowedTechniqueMove move) {
        if (move == null) {
            return 10;
        }

        if (move.physical() && player != null && player.m_7500_()) {
            return 10;
        }

        return Math.max(1, move.cooldownTicks());
    }

    /**
     * ResetCounterProcedure runs before PRESS_Z, skill and COOLDOWN_TICKS are written. The
     * CURSED_TECHNIQUE effect, with duration Integer.MAX_VALUE and amplifier 0, is added only when
     * the m_21023_ check fails, and only in that case is jjck:ct_managed set. This marks an effect
     * that this code added.
     */
    static void applySharedMoveRuntimeStart(Player player, BorrowedTechniqueMove move) {
        if (player == null || move == null) {
            return;
        }

        ResetCounterProcedure.execute(player);

        int persistentCooldownTicks = resolveSharedMovePersistentCooldownTicks(player, move);
        double runtimeSkill = SharedTechniqueMoveHandler.resolveRuntimeSkill(player, move);

        player.getPersistentData().m_128379_("PRESS_Z", true);
        player.getPersistentData().m_128347_("skill", runtimeSkill);
        player.getPersistentData().m_128347_("COOLDOWN_TICKS", persistentCooldownTicks);

        if (!player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
            player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
                    Integer.MAX_VALUE, 0, false, false));
            player.getPersistentData().m_128379_("jjck:ct_managed", true);
        }
    }

    /**
     * The seven fields match exactly the seven variables that prepareSharedMoveDisplayState
     * writes, so restore undoes every one of them.
     */
    private record SharedMoveDisplayState(double selectNumber, double cost, double costOrigin,
                                          boolean physical, boolean passive, boolean noChange,
                                          String name) {

        private static SharedMoveDisplayState capture(JujutsucraftModVariables.PlayerVariables playerVars) {
            return new SharedMoveDisplayState(
                    playerVars.PlayerSelectCurseTechnique,
                    playerVars.PlayerSelectCurseTechniqueCost,
                    playerVars.PlayerSelectCurseTechniqueCostOrgin,
                    playerVars.PhysicalAttack,
                    playerVars.PassiveTechnique,
                    playerVars.noChangeTechnique,
                    playerVars.PlayerSelectCurseTechniqueName
            );
        }

        private void restore(JujutsucraftModVariables.PlayerVariables playerVars) {
            playerVars.PlayerSelectCurseTechnique = selectNumber;
            playerVars.PlayerSelectCurseTechniqueCost = cost;
            playerVars.PlayerSelectCurseTechniqueCostOrgin = costOrigin;
            playerVars.PhysicalAttack = physical;
            playerVars.PassiveTechnique = passive;
            playerVars.noChangeTechnique = noChange;
            playerVars.PlayerSelectCurseTechniqueName = name;
        }
    }}
