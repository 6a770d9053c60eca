/*
 * Immutable description of one cycler move, native or custom, with its base and displayed cost and
 * its flags.
 */
package com.lanlaza.cursedkeys.cycler;

public record CyclerMoveEntry(
        String id,
        int selectNumber,
        String displayName,
        double baseCost,
        double displayCost,
        boolean passive,
        boolean physical,
        boolean custom
) {
}
