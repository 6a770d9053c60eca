/*
 * Applies a shared move's runtime state to the local client player by action code. Code 0 starts a
 * physical move and marks it active locally, code 1 runs the key-release procedure for an active
 * physical move, and code 2 clears the local move state. Other codes and a missing player do
 * nothing.
 */
package com.lanlaza.cursedkeys.cycler;

import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyReleasedProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class CyclerSharedPhysicalRuntimeClientHandler {
    public static void handle(String moveId, int action) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        BorrowedTechniqueMove move = BorrowedTechniqueMove.fromId(moveId);
        switch (action) {
            case 0 -> {
                // Starting needs a known physical move; unknown or non-physical ids are ignored.
                if (move == null || !move.physical()) {
                    return;
                }
                TechniqueMoveRegistry.applySharedMoveRuntimeStart(player, move);
                SharedTechniqueMoveHandler.markMoveActiveLocal(player, move);
            }
            case 1 -> {
                // The release procedure runs only while this same move is active locally.
                if (move == null || !move.physical() || !SharedTechniqueMoveHandler.isMoveActive(player, move.id())) {
                    return;
                }
                KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
            }
            case 2 -> {
                // With a null or blank id the clear always runs; with an id it runs only while
                // that move is active.
                if (moveId != null && !moveId.isBlank() && !SharedTechniqueMoveHandler.isMoveActive(player, moveId)) {
                    return;
                }
                SharedTechniqueMoveHandler.syncLocalMoveCleared(player);
            }
        }
    }

}
