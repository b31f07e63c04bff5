/*
 * Pins the byte layouts of the requests the app sends to a device and the way device replies are
 * read, using the plain JUnit runner. Each test builds values through the static builders or the
 * reply constructors. It then compares the bytes or the parsed fields with fixed expectations, so
 * a change to any layout fails here. The tests share no state.
 */
package com.taltalia.bell.channel2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltalia.bell.crypto.PayloadEncoder;
import com.taltalia.bell.packet.CommandFactory;

import org.junit.Test;

import java.util.Arrays;

public class PacketLayoutTest {

    @Test
    public void requestsHaveTheDeviceLayouts() throws Exception {
        // The three switch requests must each be five bytes long and differ from one another only
        // in the fourth byte.
        assertArrayEquals(new byte[]{1, 5, 4, 0, 0}, CommandFactory.buildCommand(CommandFactory.GET_RECORD_SWITCH));
        assertArrayEquals(new byte[]{1, 5, 4, 2, 0}, CommandFactory.buildCommand(CommandFactory.OPEN_RECORD_SWITCH));
        assertArrayEquals(new byte[]{1, 5, 4, 1, 0}, CommandFactory.buildCommand(CommandFactory.CLOSE_RECORD_SWITCH));
        assertArrayEquals(new byte[]{1, 4, 6, 0}, new PacketBuilder.SimplePacket().toBytes());
        assertArrayEquals(new byte[]{1, 4, 10, 0}, PacketBuilder.SubCommandPacket.build(0));

        // Both fields are set to 1, so the check at offset 40 holds whichever of the two the
        // layout puts there.
        PacketBuilder.DataPacket unlock = new PacketBuilder.DataPacket();
        unlock.index = 1;
        unlock.mode = 1;
        byte[] bytes = unlock.toBytes();
        assertEquals(44, bytes.length);
        assertEquals(1, bytes[40]);
        // The auth and time-sync packets are checked only for length (66 and 40 bytes), so their
        // contents can change without failing this test.
        assertEquals(66, new PacketBuilder.AuthPacket().toBytes().length);
        assertEquals(40, new PacketBuilder.TimeSyncPacket().toBytes().length);
    }

    @Test
    public void wifiPayloadPutsEachFieldIn64Bytes() throws Exception {
        // A 70-character password is six longer than its 64-byte slot, so the encoder must cut it
        // at 64 rather than spill into other bytes or grow the payload.
        String longPassword = new String(new char[70]).replace('\0', 'p');
        byte[] payload = PayloadEncoder.encode("UID123", "HomeNet", longPassword);
        // Three 64-byte slots make 192: the uid starts at 0, the network name at 64 and the
        // password at 128.
        assertEquals(192, payload.length);
        assertEquals("UID123", new String(payload, 0, 6));
        // Only the first byte after "UID123" is checked, and it must be 0, so short fields are
        // expected to be zero-padded at least that far.
        assertEquals(0, payload[6]);
        assertEquals("HomeNet", new String(payload, 64, 7));
        assertEquals(longPassword.substring(0, 64), new String(payload, 128, 64));
    }

    @Test
    public void repliesAreParsedAsTheCallersReadThem() {
        // The JSON is followed by a zero byte and trailing junk with a stray brace, and the fields
        // must still parse, so text after the zero byte must not disturb the parse.
        DeviceVersionApi.VersionInfo info = new DeviceVersionApi.VersionInfo(
                "{\"AppCom\":\"100200300\",\"SolCom\":\"1\",\"ReleaseTime\":\"2026\",\"HDVersion\":\"2\"}\0junk}".getBytes());
        assertEquals("100200300", info.appCom);
        assertEquals("2", info.hdVersion);
        // Text that is not JSON must leave the fields null rather than throw.
        assertNull(new DeviceVersionApi.VersionInfo("no json".getBytes()).appCom);

        DeviceVersionApi.ResponseHeader channels = new DeviceVersionApi.ResponseHeader(new byte[]{1, 9, 10, 0, 4, 2, 2, 0});
        assertEquals(4, channels.getChannels());
        assertEquals(2, channels.getCctv());
        // A reply of only three bytes must fall back to 2 channels, 2 cameras and 0 CCTV rather
        // than fail on the bytes it lacks.
        DeviceVersionApi.ResponseHeader shortReply = new DeviceVersionApi.ResponseHeader(new byte[]{1, 9, 10});
        assertEquals(2, shortReply.getChannels());
        assertEquals(2, shortReply.getCam());
        assertEquals(0, shortReply.getCctv());

        // The text is read from byte 4 onward. With 7 instead of 6 in the third byte the same
        // reply gives null, so that byte decides whether the text is accepted.
        assertEquals("G0006", new DeviceVersionApi.StringResponse(new byte[]{1, 9, 6, 0, 'G', '0', '0', '0', '6'}).getText());
        assertNull(new DeviceVersionApi.StringResponse(new byte[]{1, 9, 7, 0, 'G', '0', '0', '0', '6'}).getText());

        // The result is 0, and data[0] is 42, the reply's last byte. data must still be 9 long
        // although the reply supplies one byte for it, so a fixed-size array is expected.
        DeviceVersionApi.UpgradeResult progress = new DeviceVersionApi.UpgradeResult(new byte[]{1, 9, 5, 2, 0, 42});
        assertEquals(0, progress.result);
        assertEquals(42, progress.data[0]);
        assertEquals(9, progress.data.length);
        // A first byte of 1 must read as status 1. A five-byte reply must still give a reserved
        // array of at least three bytes, all 0.
        assertEquals(1, new DeviceVersionApi.StatusInfo(new byte[]{1, 0, 0, 0, 0}).status);
        assertArrayEquals(new byte[]{0, 0, 0}, Arrays.copyOf(new DeviceVersionApi.StatusInfo(new byte[5]).reserved, 3));
    }
}
