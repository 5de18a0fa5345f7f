/*
 * Pins the boundaries of the password strength rating and of the email and US ZIP format checks,
 * with cases just inside and just outside each rule.
 */
package com.drarevan.lib.util;

import static com.drarevan.lib.util.StringUtils.PasswordStrength.AVERAGE;
import static com.drarevan.lib.util.StringUtils.PasswordStrength.STRONG;
import static com.drarevan.lib.util.StringUtils.PasswordStrength.WEAK;
import static com.drarevan.lib.util.StringUtils.getStrengthOfPassword;
import static com.drarevan.lib.util.StringUtils.isValidEmail;
import static com.drarevan.lib.util.StringUtils.isValidUSZip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void passwordStrengthGrowsWithLengthAndKindsOfCharacters() {
        // Five characters of four kinds still rate WEAK, so a length under 6 outweighs variety.
        assertEquals(WEAK, getStrengthOfPassword("Ab1!x"));     // under 6
        // Ten characters is long enough, but a single kind of character keeps it WEAK.
        assertEquals(WEAK, getStrengthOfPassword("abcdefghij")); // one kind
        // Six characters of two kinds, lowercase and a digit, are enough for AVERAGE.
        assertEquals(AVERAGE, getStrengthOfPassword("abcde1"));
        // Three kinds stop at AVERAGE while the length is under 8.
        assertEquals(AVERAGE, getStrengthOfPassword("Abcde1"));  // three kinds, under 8
        // Eight characters with uppercase, lowercase and digits reach STRONG.
        assertEquals(STRONG, getStrengthOfPassword("Abcdef12"));
    }

    @Test
    public void emailsAndZipsAreChecked() {
        assertTrue(isValidEmail("ann.lee@example.com"));
        // A local part with no @ and no domain is rejected, as are a bare "ann@" and the empty
        // string.
        assertFalse(isValidEmail("ann.lee"));
        assertFalse(isValidEmail("ann@"));
        assertFalse(isValidEmail(""));

        // Five digits pass, optionally followed by a dash and exactly four more digits.
        assertTrue(isValidUSZip("10001"));
        assertTrue(isValidUSZip("10001-1234"));
        // Four digits, a two-digit suffix or a letter among the five each fail.
        assertFalse(isValidUSZip("1000"));
        assertFalse(isValidUSZip("10001-12"));
        assertFalse(isValidUSZip("1000a"));
    }
}
