/*
 * Sets and reads a boolean "jjckRapidDismantleNoStun" marker in an entity's persistent data. A
 * null entity is ignored by mark and reported as unmarked by isMarked.
 */
package com.lanlaza.cursedkeys.compat;

import net.minecraft.world.entity.Entity;

public final class RapidDismantleStunCompatibility {
    private static final String NO_STUN_MARKER = "jjckRapidDismantleNoStun";

    private RapidDismantleStunCompatibility() {}

    public static void mark(Entity slash) {
        if (slash != null) {
            slash.getPersistentData().m_128379_(NO_STUN_MARKER, true);
        }
    }

    public static boolean isMarked(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(NO_STUN_MARKER);
    }
}
