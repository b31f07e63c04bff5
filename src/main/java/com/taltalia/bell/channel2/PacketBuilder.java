/*
 * Turns request structures into the fixed byte layouts the device expects. Each toBytes allocates
 * a buffer of fixed size, writes the fields in order and returns the backing array, so any bytes
 * not written stay zero. SimplePacket, SubCommandPacket and UpgradePacket share a 4-byte layout:
 * type 1, version 4, a command byte and a subcommand or reserved byte.
 */
package com.taltalia.bell.channel2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketBuilder {
    /**
     * Writes type 1, version 4, then cmd and subCmd. Byte order has no effect on single bytes.
     */
    private static byte[] buildHeader(byte cmd, byte subCmd) {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        byte type = 1;
        buf.put(type);
        buf.put((byte) 4);
        buf.put(cmd);
        buf.put(subCmd);
        return buf.array();
    }

    public static class SimplePacket {
        private byte type = 1;
        public byte version = 4;
        private byte command = 6;
        private byte reserved = 0 ;

        public byte[] toBytes() {
            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            buf.put(type);
            buf.put(version);
            buf.put(command);
            buf.put(reserved);
            return buf.array();
        }
    }

    /**
     * Builds the shared header with command 10, so build(3) gives 01 04 0A 03.
     */
    public static class SubCommandPacket {
        public static byte[] build(int subCommand) {
            return buildHeader((byte) 10, (byte) subCommand);
        }
    }

    public static class DataPacket {
        public int flag;
        public byte[] name = new byte[32];
        public int extra;
        public byte index;
        public byte mode;
        public byte[] reserved = new byte[2];

        /**
         * A 4-byte flag, 32 name bytes, a 4-byte extra, index, mode and 2 reserved bytes fill
         * exactly 44 bytes. A name shorter than 32 bytes throws IndexOutOfBoundsException.
         */
        public byte[] toBytes() {
            ByteBuffer buf = ByteBuffer.allocate(44);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.putInt(flag);
            buf.put(name, 0, 32);
            buf.putInt(extra);
            buf.put(index);
            buf.put(mode);
            buf.put(reserved);
            return buf.array();
        }
    }


    public static class AuthPacket {
        public byte[] username = new byte[32];
        public byte[] password = new byte[32];
        public byte[] reserved = new byte[2];

        /**
         * With the default 32-byte arrays, the fields fill all 66 bytes. Shorter arrays leave the
         * tail zero, and arrays longer in total than 66 bytes throw BufferOverflowException.
         */
        public byte[] toBytes() {
            ByteBuffer buf = ByteBuffer.allocate(66);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(username);
            buf.put(password);
            buf.put(reserved);
            return buf.array();
        }
    }

    public static class TimeSyncPacket {
        public byte format24h;
        public byte[] reserved = new byte[3];
        int timezone;
        int dstOffset;
        int seconds;
        int millis;

        /**
         * The fields take 20 bytes (1 flag, 3 reserved and four little-endian ints), and the other
         * 20 bytes of the 40-byte buffer stay zero.
         */
        public byte[] toBytes() {
            ByteBuffer buf = ByteBuffer.allocate(40);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(format24h);
            buf.put(reserved);
            buf.putInt(timezone);
            buf.putInt(dstOffset);
            buf.putInt(seconds);
            buf.putInt(millis);
            return buf.array();
        }
    }

    public static class UpgradePacket {
        private byte type = 1;
        public byte version = 4;
        private byte command = 5;
        public byte subCommand;


        /**
         * Uses the shared 4-byte layout with command 5, so subCommand 2 gives 01 04 05 02.
         */
        public byte[] toBytes() {
            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.put(type);
            buf.put(version);
            buf.put(command);
            buf.put(subCommand);
            return buf.array();
        }
    }
}
