/*
 * Decodes reply payloads from the device into plain fields. VersionInfo parses a JSON object cut
 * out of the bytes. The other types read fixed offsets, taking multi-byte values as little-endian
 * shorts through ByteBuffer. VersionInfo, StringResponse and UpgradeResult catch their own
 * exceptions and leave unread fields at their defaults. ShortPair, IoCtrlResult and StatusInfo let
 * a short buffer throw.
 */
package com.taltalia.bell.channel2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.json.JSONObject;

public class DeviceVersionApi {
    public static class VersionInfo {
        public String appCom;
        public String solCom;
        public String releaseTime;
        public String hdVersion;
        public String currentVersion;
        public String latestVersion;
        private String raw;


        /**
         * Keeps the text up to and including the first '}', so bytes after the object are dropped.
         * With no '}', the substring is empty, parsing throws and every field stays null. A
         * missing required key also throws, leaving that field and the ones read after it null.
         */
        public VersionInfo(byte[] data) {
            try {
                raw = new String(data);
                raw = raw.substring(0, raw.indexOf("}") + 1);
                JSONObject jsonObject = new JSONObject(raw);
                appCom = jsonObject.getString("AppCom");
                solCom = jsonObject.getString("SolCom");
                releaseTime = jsonObject.getString("ReleaseTime");
                hdVersion = jsonObject.getString("HDVersion");
                // currentVersion copies AppCom, and latestVersion falls back to it when NewVersion
                // is absent, so the two are then equal.
                currentVersion = appCom;
                latestVersion = jsonObject.optString("NewVersion", appCom);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "_TLV_V_VERSIONSTR{" +
                    "appCom='" + appCom + '\'' +
                    ", solCom='" + solCom + '\'' +
                    ", releaseTime='" + releaseTime + '\'' +
                    ", hdVersion='" + hdVersion + '\'' +
                    '}';
        }
    }

    /**
     * Needs at least size (8) bytes; with shorter data, payload stays null and the getters return
     * their defaults of 2, 2 and 0. Byte 1 is skipped, and the payload starts at byte 4.
     */
    public static class ResponseHeader {
        public byte size = 8;
        private byte kind;
        private byte code;
        private byte status;
        private byte[] payload = null;

        public ResponseHeader(byte[] data) {
            if (data.length >= size) {
                kind = data[0];
                code = data[2];
                status = data[3];
                payload = Arrays.copyOfRange(data, 4, data.length);
            }
        }

        /**
         * Reads payload byte 0, which is reply byte 4.
         */
        public int getChannels() {
            return payload != null ? payload[0] : 2;
        }

        public int getCam() {
            return payload != null ? payload[1] : 2;
        }

        public int getCctv() {
            return payload != null ? payload[2] : 0;
        }
    }

    public static class ShortPair {
        public short first;
        public short second;

        /**
         * Reads two little-endian shorts from the first four bytes, so 01 00 05 00 gives first 1
         * and second 5. Fewer than four bytes throws BufferUnderflowException.
         */
        public ShortPair(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            first = buffer.getShort();
            second = buffer.getShort();
        }
    }

    public static class IoCtrlResult {
        public short code;
        public short value;

        /**
         * Uses the same layout as ShortPair: code comes from bytes 0-1 and value from bytes 2-3,
         * both little-endian.
         */
        public IoCtrlResult(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            code = buffer.getShort();
            value = buffer.getShort();
        }
    }

    public static class StatusInfo {
        public short status;
        public byte[] reserved = new byte[3];

        /**
         * Needs at least five bytes: a little-endian status short, then three reserved bytes.
         * Shorter data throws.
         */
        public StatusInfo(byte[] data) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            status = buffer.getShort();
            buffer.get(reserved);
        }
    }

    public static class StringResponse {
        private byte head;
        public byte size = 9;
        private byte type;
        private byte subType;
        private String text;

        /**
         * Reads four header bytes and overwrites size with byte 1. Only type 6 with subtype 0
         * yields text, taken from bytes 4 to 8. copyOfRange pads with zero bytes when the data
         * ends earlier, and failures are caught, leaving text null.
         */
        public StringResponse(byte[] data) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                head = buffer.get();
                size = buffer.get();
                type = buffer.get();
                subType = buffer.get();
                if (type == 6 && subType == 00) {
                    text = new String(Arrays.copyOfRange(data, 4, 9));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getText() {
            return text;
        }
    }

    public static class UpgradeResult {
        private byte maskBit;
        public byte length;
        private byte command;
        private byte subCommand;
        public byte[] data = new byte[31];
        public byte result;

        /**
         * Reads the first five bytes as header and result, then copies bytes 5 to 13 into data,
         * zero-padded when the reply is shorter. With fewer than five bytes, the exception is
         * caught and unread fields keep their defaults, including the 31-byte zero data array.
         */
        public UpgradeResult(byte[] data) {
            try {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                maskBit = buffer.get();
                length = buffer.get();
                command = buffer.get();
                subCommand = buffer.get();
                result = buffer.get();
                this.data = Arrays.copyOfRange(data, 5, 14);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "_QV_UPGRADE_RES_DATA{" +
                    "maskBit=" + maskBit +
                    ", length=" + length +
                    ", command=" + command +
                    ", subCommand=" + subCommand +
                    ", result=" + result +
                    ", data=" + Arrays.toString(data) +
                    '}';
        }
    }
}
