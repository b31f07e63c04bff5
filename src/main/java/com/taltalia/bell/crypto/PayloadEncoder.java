/*
 * Packs three strings into a PacketBuffer's three fixed fields and returns the serialized bytes.
 */
package com.taltalia.bell.crypto;

import com.taltalia.bell.codec.PacketBuffer;

import java.io.IOException;

public class PayloadEncoder {
    // Copies up to 64 bytes of each string into the packet's three fields
    public static byte[] encode(String did, String user, String pwd) throws IOException {

        PacketBuffer writer = new PacketBuffer();
        // getBytes uses the platform default charset, and a null argument throws
        // NullPointerException. Example: a 70-byte did copies bytes 0 to 63 and drops the other 6,
        // while shorter input leaves the field's later bytes as PacketBuffer set them.
        int didLength = did.getBytes().length >= 64 ? 64 : did.getBytes().length;
        for (int j = 0; j < didLength; j++) {
            writer.part1[j] = did.getBytes()[j];
        }
        int userLength = user.getBytes().length >= 64 ? 64 : user.getBytes().length;
        for (int j = 0; j < userLength; j++) {
            writer.part2[j] = user.getBytes()[j];
        }
        int pwdLength = pwd.getBytes().length >= 64 ? 64 : pwd.getBytes().length;
        for (int j = 0; j < pwdLength; j++) {
            writer.part3[j] = pwd.getBytes()[j];
        }
        return writer.toByteArray();
    }
}
