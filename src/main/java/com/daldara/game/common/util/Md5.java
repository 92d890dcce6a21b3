/*
 * MD5 helpers that return either the raw digest bytes or their hex text.
 */
package com.daldara.game.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String MD5(String text) {
        return toHex(digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this wraps a case that should not
            // arise.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking avoids sign extension and %02x pads to two digits, so byte -1 gives ff, 10
            // gives 0a, and every result is 32 chars.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
