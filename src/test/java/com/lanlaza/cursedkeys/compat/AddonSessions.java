package com.lanlaza.cursedkeys.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AddonSessions {
    private AddonSessions() {
    }

    /** The target (#N) of the entity that a summon command printed. */
    static String summoned(String output) {
        Matcher matcher = Pattern.compile("summoned (#\\d+)").matcher(output);
        assertTrue(matcher.find(), output);
        return matcher.group(1);
    }

    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
