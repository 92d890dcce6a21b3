/*
 * Undoes MD5Encode's keyed encoding and accepts the result only when its check prefix matches.
 */
package com.daldara.game.common.code.impl;

import android.util.Base64;

import com.daldara.game.common.util.Md5;

import java.nio.charset.StandardCharsets;

public class MD5Decode {

    /**
     * Reverses MD5Encode.authEncode. Returns "" for empty text, text that is not Base64, or text
     * encoded with another key.
     */
    public String authcodeDecode(String text, String key) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String plain;
        try {
            // XOR with the same key stream undoes the encoding, since XORing twice with the same
            // bytes restores them.
            plain = new String(MD5Encode.xor(Base64.decode(text, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
        if (plain.length() < MD5Encode.CHECK_LENGTH) {
            return "";
        }
        String result = plain.substring(MD5Encode.CHECK_LENGTH);
        // The prefix is the first 8 hex chars of MD5(text + key); a wrong key yields other bytes,
        // so this comparison fails.
        String check = Md5.MD5(result + key).substring(0, MD5Encode.CHECK_LENGTH);
        return check.equals(plain.substring(0, MD5Encode.CHECK_LENGTH)) ? result : "";
    }
}
