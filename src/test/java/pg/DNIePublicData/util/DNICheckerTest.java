/*
 * Checks that DNIChecker.check accepts eight digits with their right letter, and rejects a wrong
 * letter, a non-digit, a sign, seven digits and null without throwing.
 */
package main.java.pg.DNIePublicData.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DNICheckerTest {
    @Test
    void checksNumberAndControlLetter() {
        assertTrue(DNIChecker.check("12345678Z"));
        assertFalse(DNIChecker.check("12345678A"), "letra errónea");
        assertFalse(DNIChecker.check("1234567XZ"), "no es un número");
        assertFalse(DNIChecker.check("-1234567X"), "con signo");
        assertFalse(DNIChecker.check("1234567Z"), "longitud errónea");
        assertFalse(DNIChecker.check(null));
    }
}
