/*
 * Contract for a move the cycler can borrow: its id, select number, cost, flags, cooldown and
 * availability checks. The static lookups forward to SharedTechniqueMove.
 */
package com.lanlaza.cursedkeys.cycler;

import net.minecraft.server.level.ServerPlayer;

public interface BorrowedTechniqueMove {
    String id();

    int displaySelectNumber();

    String translationKey();

    double skill();

    double baseCost();

    boolean passive();

    boolean physical();

    int cooldownTicks();

    boolean tapRelease();

    boolean isAvailable(ServerPlayer player, int techniqueId);

    /**
     * Editor visibility falls back to availability unless an implementation overrides it.
     */
    default boolean isEditorVisible(ServerPlayer player, int techniqueId) {
        return isAvailable(player, techniqueId);
    }

    /**
     * Null or blank ids return null here and never reach SharedTechniqueMove.
     */
    static BorrowedTechniqueMove fromId(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        return SharedTechniqueMove.fromId(id);
    }

    static BorrowedTechniqueMove fromDisplaySelectNumber(int selectNumber) {
        return SharedTechniqueMove.fromDisplaySelectNumber(selectNumber);
    }
}
