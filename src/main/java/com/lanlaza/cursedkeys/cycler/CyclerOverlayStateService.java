/*
 * Decides, for the client's selected cycler move, whether the cooldown overlay is overridden and
 * whether it is currently active. Checks run in order: the selected-move cooldown, the physical
 * cooldown for physical moves, the domain cooldown for cursed technique moves, and then native
 * ids, which report inactive. Any other move is probed by writing its select number and flags into
 * the player's technique variables and asking LogicStartProcedure whether it could start. The four
 * overwritten fields are restored in a finally block.
 */
package com.lanlaza.cursedkeys.cycler;

import com.lanlaza.cursedkeys.client.CyclerClientState;
import com.lanlaza.cursedkeys.cooldown.TechniqueCooldownService;

import java.util.Optional;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.LogicStartProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CyclerOverlayStateService {
    private static final Logger OVERLAY_LOGGER = LogManager.getLogger("jjck-overlay");
    /**
     * True for any Player whenever a move is selected; no cooldown is consulted.
     */
    public static boolean shouldOverrideSelectedMoveCooldownOverlay(Entity entity) {
        return (entity instanceof Player) && CyclerClientState.hasSelectedMove();
    }

    public static boolean isSelectedMoveCooldownOverlayActive(Entity entity) {
        if (!(entity instanceof Player player)) {
            return false;
        }

        // Check the dedicated selected-move cooldown first
        int selCd = CyclerClientState.getSelectedMoveCooldownTicks();
        String selId = CyclerClientState.getSelectedMoveId();
        if (selCd > 0) {
            // Logs at info level every time this branch is taken.
            OVERLAY_LOGGER.info("[OVERLAY-ACTIVE] true via selectedCooldown: selectedId={} ticks={}", selId, selCd);
            return true;
        }

        Optional<CyclerMoveSnapshot> moveOpt = CyclerClientState.getSelectedMoveSnapshot();
        if (moveOpt.isEmpty()) {
            OVERLAY_LOGGER.info("[OVERLAY-ACTIVE] false (no selected move snapshot), selectedId={}", selId);
            return false;
        }

        CyclerMoveSnapshot move = moveOpt.get();
        // Physical moves stop here and depend only on the physical cooldown, so 0 ticks left gives
        // false with no further checks.
        if (move.physical()) {
            int physCd = TechniqueCooldownService.getRemainingPhysicalCooldownTicks(player);
            if (physCd > 0) {
                OVERLAY_LOGGER.info("[OVERLAY-ACTIVE] true via physCd: id={} ticks={}", move.id(), physCd);
            }
            return physCd > 0;
        }

        // Cursed technique moves use the domain cooldown.
        if (CyclerClientState.isCursedTechniqueMove(move)) {
            return CyclerClientState.getDomainCooldownTicksForDisplay() > 0;
        }

        // Ids that parse as native select numbers report inactive, so only ids with a negative
        // parse result reach the probe.
        int selectNumber = CyclerCustomizationService.parseNativeMoveSelectNumber(move.id());
        if (selectNumber >= 0) {
            return false;
        }

        // Without the player-variables capability the move is treated as inactive.
        JujutsucraftModVariables.PlayerVariables playerVars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (playerVars == null) {
            return false;
        }

        // Captured before any field is written, so the finally block restores all four fields even
        // if the procedure throws.
        OverlaySelectionState previousState = OverlaySelectionState.capture(playerVars);
        try {
            // The move's display select number is stored in this double select field for the
            // duration of the probe.
            playerVars.PlayerSelectCurseTechnique = BorrowedTechniqueMove.fromId(move.id()).displaySelectNumber();
            playerVars.PhysicalAttack = move.physical();
            playerVars.PassiveTechnique = move.passive();
            playerVars.noChangeTechnique = false;
            // Active means LogicStartProcedure returned false, so the move could not start with
            // the probed values.
            return !LogicStartProcedure.execute(player);
        } finally {
            previousState.restore(playerVars);
        }
    }

    /**
     * Holds the four player-variable fields the probe overwrites; capture and restore must cover
     * the same fields.
     */
    private record OverlaySelectionState(
            double selectTechnique,
            boolean physicalAttack,
            boolean passiveTechnique,
            boolean noChangeTechnique
    ) {
        private static OverlaySelectionState capture(JujutsucraftModVariables.PlayerVariables playerVars) {
            return new OverlaySelectionState(
                    playerVars.PlayerSelectCurseTechnique,
                    playerVars.PhysicalAttack,
                    playerVars.PassiveTechnique,
                    playerVars.noChangeTechnique
            );
        }

        private void restore(JujutsucraftModVariables.PlayerVariables playerVars) {
            playerVars.PlayerSelectCurseTechnique = this.selectTechnique;
            playerVars.PhysicalAttack = this.physicalAttack;
            playerVars.PassiveTechnique = this.passiveTechnique;
            playerVars.noChangeTechnique = this.noChangeTechnique;
        }
    }
}
