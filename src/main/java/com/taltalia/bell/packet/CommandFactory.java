/*
 * Builds the byte command that reads, turns on or turns off the record switch. It always uses the
 * same one-byte header, command and subcommand, adds a two-byte payload chosen by type, and has
 * MessagePacket join the parts.
 */
package com.taltalia.bell.packet;

import java.io.IOException;

public class CommandFactory {

    public static final int GET_RECORD_SWITCH = 0;
    public static final int OPEN_RECORD_SWITCH = 1;
    public static final int CLOSE_RECORD_SWITCH = 2;

    public static byte[] buildCommand(int type) throws IOException {
        byte[] header = new byte[]{0x01};
        byte[] command = new byte[]{0x05};
        byte[] subCommand = new byte[]{0x04};
        byte[] payload = null;
        // For example, OPEN_RECORD_SWITCH produces the five bytes 01 05 04 02 00.
        switch (type) {
            case GET_RECORD_SWITCH:
                payload = new byte[]{0x00, 0x00};
                break;
            case OPEN_RECORD_SWITCH:
                payload = new byte[]{0x02, 0x00};
                break;
            case CLOSE_RECORD_SWITCH:
                payload = new byte[]{0x01, 0x00};
                break;
            default: break;
        }
        return new MessagePacket(header, command, subCommand, payload).toBytes();
    }
}
