/*
 * Turns text into its UTF-8 bytes and flips the bits of each byte in place with one fixed mask.
 * Applying the same XOR twice gives back the original bytes, and empty text gives an empty array.
 */
package com.taltalia.bell.utils;

import java.nio.charset.StandardCharsets;

/**
 * The password scrambling of an encrypted connection: each UTF-8 byte XOR 0x5A.
 */
public class XorCipher {
    public static byte[] encrypt(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) bytes[i] ^= 0x5A;
        return bytes;
    }
}
