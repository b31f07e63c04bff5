/*
 * Holds five fixed 64-byte arrays. It serialises part1, part2 and part3, in that order, into one
 * 192-byte array; part4 and part5 are not written.
 */
package com.taltalia.bell.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketBuffer {
    public byte[] part1 = new byte[64];
    public byte[] part2 = new byte[64];
    public byte[] part3 = new byte[64];

    public byte[] part4 = new byte[64];
    public byte[] part5 = new byte[64];

    /**
     * Each write copies exactly 64 bytes, so every part must hold at least 64 bytes or the write
     * throws.
     */
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.write(part1, 0, 64);
        dos.write(part2, 0, 64);
        dos.write(part3, 0, 64);
        baos.close();
        dos.close();

        return baos.toByteArray();
    }
}
