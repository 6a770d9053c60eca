/*
 * Reconciles the player's selected technique slot with the ordered move list after the native
 * selection cycle runs. It returns early when customization is bypassed or probing, and when a
 * custom move is selected for the current technique, in which case it restores that move's
 * display. If the native select number matches a move in the ordered list, that move is remembered
 * for the technique. Otherwise the move resolved by CyclerMoveListService is written back through
 * applyNativeMoveSelection, unless the player variables already match it.
 */
package com.lanlaza.cursedkeys.cycler;

import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelAccessor;

public final class SelectorStabilityService {

    /**
     * Select numbers outside 0 to 21 skip the native-id lookup and fall through to move
     * resolution.
     */
    private static final int MAX_SELECT_NUMBER = 21;

    public static void sanitizeAfterNativeCycle(LevelAccessor world, double x, double y, double z, ServerPlayer player) {
        sanitizeSelection(player, world, x, y, z);
    }

    private static void sanitizeSelection(ServerPlayer player, LevelAccessor world, double x, double y, double z) {
        if (CyclerCustomizationService.shouldBypass() || CyclerCustomizationService.isProbing()) {
            return;
        }
        if (CyclerCustomizationService.hasActiveCustomEntryForCurrentTechnique(player)
                && CyclerCustomizationService.hasSelectedCustomMove(player)) {
            CyclerCustomizationService.restoreSelectedCustomMoveDisplay(player);
            return;
        }

        var playerVars = CyclerCustomizationService.getPlayerVariables(player);
        // The technique id comes from the second technique slot when SecondTechnique is set,
        // rounded from the stored double.
        int techniqueId = (int) Math.round(playerVars.SecondTechnique ? playerVars.PlayerCurseTechnique2 : playerVars.PlayerCurseTechnique);
        int currentSelectNumber = (int) Math.round(playerVars.PlayerSelectCurseTechnique);
        List<CyclerMoveEntry> orderedMoves = CyclerMoveListService.getOrderedMoves(player, world, x, y, z, techniqueId);
        // An entry matches when its id equals nativeMoveId of the current select number; the first
        // match in list order wins, and no match gives null.
        CyclerMoveEntry currentNativeMove = currentSelectNumber >= 0 && currentSelectNumber <= MAX_SELECT_NUMBER
                ? orderedMoves.stream().filter(move -> CyclerCustomizationService.nativeMoveId(currentSelectNumber).equals(move.id())).findFirst().orElse(null)
                : null;
        if (currentNativeMove != null) {
            CyclerCustomizationService.rememberSelectedMoveForRegistry(player, techniqueId, currentNativeMove.id());
            return;
        }

        // A null result means nothing can be resolved, so the selection is left untouched.
        CyclerMoveEntry resolvedMove = CyclerMoveListService.resolveCurrentMove(player, orderedMoves, techniqueId);
        if (resolvedMove == null) {
            return;
        }
        // Writing is skipped when every compared field already agrees, so an unchanged selection
        // is not reapplied.
        if (isSelectionSynchronized(playerVars, currentSelectNumber, resolvedMove)) {
            return;
        }
        CyclerCustomizationService.applyNativeMoveSelection(player, resolvedMove);
    }
    /**
     * Costs are doubles and are compared within 0.0001, so a stored cost of 50.00001 counts as
     * matching 50.0; the name, select number, passive and physical flags must match exactly.
     */
    private static boolean isSelectionSynchronized(JujutsucraftModVariables.PlayerVariables playerVars, int currentSelectNumber, CyclerMoveEntry resolvedMove) {
        return currentSelectNumber == resolvedMove.selectNumber()
                && resolvedMove.displayName().equals(playerVars.PlayerSelectCurseTechniqueName)
                && Math.abs(playerVars.PlayerSelectCurseTechniqueCost - resolvedMove.displayCost()) < 0.0001
                && Math.abs(playerVars.PlayerSelectCurseTechniqueCostOrgin - resolvedMove.baseCost()) < 0.0001
                && playerVars.PassiveTechnique == resolvedMove.passive()
                && playerVars.PhysicalAttack == resolvedMove.physical();
    }

}
