/*
 * Checks how TechniqueCooldownDisplayUtil.formatTicksAsSeconds turns tick counts into text.
 */
package com.lanlaza.cursedkeys.cooldown;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TechniqueCooldownDisplayUtilTest {
    @Test
    void timersShowWholeSecondsTenthsBelowOneAndNothingAtZero() {
        // Zero gives an empty string, 1 gives 0, 2 gives 0.1 and 21 gives 2.
        assertEquals("", TechniqueCooldownDisplayUtil.formatTicksAsSeconds(0));
        assertEquals("0", TechniqueCooldownDisplayUtil.formatTicksAsSeconds(1));
        assertEquals("0.1", TechniqueCooldownDisplayUtil.formatTicksAsSeconds(2));
        assertEquals("2", TechniqueCooldownDisplayUtil.formatTicksAsSeconds(21));
    }
}
