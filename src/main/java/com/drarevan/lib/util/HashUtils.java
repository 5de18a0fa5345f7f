/*
 * Hashes text with SHA-256 after prefixing a constant salt, and returns lowercase hex. Login and
 * signup must produce the same string for the same password, so changing SALT changes every stored
 * hash.
 */
package com.drarevan.lib.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Password hashing shared by login and signup. */
public final class HashUtils {

    private static final String SALT = "drarevan.lib:7f3c91e2";

    private HashUtils() {
    }

    /** Lowercase hex SHA-256 of the salt followed by the text. */
    public static String sha256Salted(String plain) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((SALT + plain).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The & 0xff stops sign extension, so a byte of -1 gives "ff". The 32 digest bytes
                // give 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256 and UTF-8, so these checked exceptions are
            // rethrown as unchecked ones.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
