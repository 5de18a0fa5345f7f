package com.drarevan.lib.util;

import android.util.Patterns;

/** Checks on text the user types. */
public final class StringUtils {

    public enum PasswordStrength { WEAK, AVERAGE, STRONG }

    private StringUtils() {
    }

    public static boolean isValidEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /** Five digits, optionally followed by a dash and four more (ZIP+4). */
    public static boolean isValidUSZip(String s) {
        return s != null && s.matches("\\d{5}(-\\d{4})?");
    }

    /** Scores length and the kinds of characters used (lower, upper, digit, other). */
    public static PasswordStrength getStrengthOfPassword(String password) {
        if (password == null || password.length() < 6) {
            return PasswordStrength.WEAK;
        }
        int lower = 0, upper = 0, digit = 0, other = 0;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLowerCase(c)) {
                lower = 1;
            } else if (Character.isUpperCase(c)) {
                upper = 1;
            } else if (Character.isDigit(c)) {
                digit = 1;
            } else {
                other = 1;
            }
        }
        int kinds = lower + upper + digit + other;
        if (kinds >= 3 && password.length() >= 8) {
            return PasswordStrength.STRONG;
        }
        return kinds >= 2 ? PasswordStrength.AVERAGE : PasswordStrength.WEAK;
    }
}
