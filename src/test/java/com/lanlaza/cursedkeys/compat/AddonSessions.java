/*
 * Counts the literal occurrences of a substring in test output.
 */
package com.lanlaza.cursedkeys.compat;

import java.util.regex.Pattern;

final class AddonSessions {
    private AddonSessions() {
    }

    static int count(String text, String part) {
        // Quote makes the part literal, and the -1 limit keeps a trailing empty piece, so a match
        // at the end still counts.
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
