/*
 * Holds four byte-array sections and joins them in the order header, command, subCommand, payload.
 * The fields are public and store the arrays passed in, so changing an array before toBytes
 * changes the output.
 */
package com.taltalia.bell.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessagePacket {
    public byte[] header;
    public byte[] command;
    public byte[] subCommand;
    public byte[] payload;

    public MessagePacket(byte[] header, byte[] command, byte[] subCommand, byte[] payload) {
        this.header = header;
        this.command = command;
        this.subCommand = subCommand;
        this.payload = payload;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // Each section must be non-null, because .length is read from it; a 1+1+1+2 layout gives a
        // 5-byte result.
        dos.write(header, 0, header.length);
        dos.write(command, 0, command.length);
        dos.write(subCommand, 0, subCommand.length);
        dos.write(payload, 0, payload.length);

        // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
        // returns all the written bytes.
        baos.close();
        dos.close();

        return baos.toByteArray();
    }
}
