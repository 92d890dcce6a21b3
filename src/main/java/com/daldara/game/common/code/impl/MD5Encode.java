package com.daldara.game.common.code.impl;

import android.util.Base64;

import com.daldara.game.common.util.Md5;

import java.nio.charset.StandardCharsets;

/**
 * Keyed, reversible encoding: the text, led by a short check of text and key, is XORed with a
 * key stream made of MD5 blocks of the key and written as Base64. MD5Decode reverses it.
 */
public class MD5Encode {

    static final int CHECK_LENGTH = 8;

    public String authEncode(String text, String key) {
        if (text == null) {
            return "";
        }
        byte[] plain = (Md5.MD5(text + key).substring(0, CHECK_LENGTH) + text).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(xor(plain, key), Base64.NO_WRAP);
    }

    /**
     * Block i of the key stream is MD5(MD5(key) + i).
     */
    static byte[] xor(byte[] data, String key) {
        String keyHash = Md5.MD5(key == null ? "" : key);
        byte[] out = new byte[data.length];
        byte[] block = null;
        for (int i = 0; i < data.length; i++) {
            if (i % 16 == 0) {
                block = Md5.digest((keyHash + i / 16).getBytes(StandardCharsets.UTF_8));
            }
            out[i] = (byte) (data[i] ^ block[i % 16]);
        }
        return out;
    }
}
