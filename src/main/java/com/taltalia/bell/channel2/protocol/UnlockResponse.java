/*
 * Decodes an unlock reply from its first two bytes only; any later bytes are ignored, and a
 * shorter array throws BufferUnderflowException.
 */
package com.taltalia.bell.channel2.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The device's reply to an unlock: a little-endian int16 result, 1 = unlocked.
 */
public class UnlockResponse {
    public final short result;

    public UnlockResponse(byte[] data) {
        result = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }
}
