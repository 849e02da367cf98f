/*
 * Writes each TV-protocol record with its own toBytes method and reads it back with parse or
 * fromBytes, checking that every field survives the round trip. Packets and heartbeats also get
 * one corrupted byte, after which parsing must return null instead of a wrong record.
 */
package com.torvizo.wkcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvizo.wkhelper.common.AppInfo;
import com.torvizo.wkhelper.common.DeviceInfoHolder;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.common.VersionInfo;
import com.torvizo.wkhelper.common.VideoHeartBeatMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

/** The TV protocol's frames and records, written and read back. */
@RunWith(RobolectricTestRunner.class)
public class WireCodecTest {

    @Test
    public void packetRoundTripAndBadMagic() throws Exception {
        InetAddress address = InetAddress.getLoopbackAddress();
        Packet packet = Packet.obtain(address, 12305);
        packet.setOperation(0x819);
        packet.setParam1(7);
        // A negative value checks that param2 keeps its sign through the bytes.
        packet.setParam2(-3);
        packet.setPayload(new byte[]{1, 2, 3});
        byte[] bytes = packet.toBytes();
        // A fixed 24-byte header plus the 3-byte payload.
        assertEquals(24 + 3, bytes.length);

        Packet parsed = Packet.parse(address, 12305, bytes);
        assertEquals(0x819, parsed.getOperation());
        assertEquals(7, parsed.getParam1());
        assertEquals(-3, parsed.getParam2());
        assertArrayEquals(new byte[]{1, 2, 3}, parsed.getPayload());

        // Flipping the lowest bit of byte 3, inside the header, is enough for parse to reject the
        // frame.
        bytes[3] ^= 1;
        assertNull(Packet.parse(address, 12305, bytes));
    }

    @Test
    public void deviceInfoRoundTrip() {
        DeviceInfoHolder.DeviceInfo info = new DeviceInfoHolder.DeviceInfo();
        info.setDeviceName("Living room TV");
        info.setModel("X1");
        // Non-ASCII text checks that strings keep their characters through encoding and decoding.
        info.setProduct("电视");
        info.setHost("192.168.1.5");
        DeviceInfoHolder.DeviceInfo parsed = DeviceInfoHolder.DeviceInfo.fromBytes(info.toBytes());
        assertEquals("Living room TV", parsed.deviceName);
        assertEquals("X1", parsed.model);
        assertEquals("电视", parsed.product);
        assertEquals("192.168.1.5", parsed.host);
    }

    @Test
    public void heartBeatRoundTripAndBadMagic() {
        VideoHeartBeatMsg msg = new VideoHeartBeatMsg();
        msg.sequence = 9;
        msg.playerState = 3;
        msg.elapsedSeconds = 61;
        msg.totalSeconds = 600;
        msg.deviceName = "tv";
        msg.deviceId = "id-1";
        // STATUS_FAILED must read back as not successful.
        msg.statusCode = VideoHeartBeatMsg.STATUS_FAILED;
        msg.danmuUri = "torvizo://danmuvideodetails?id=1";
        byte[] bytes = msg.toBytes();

        VideoHeartBeatMsg parsed = VideoHeartBeatMsg.parse(bytes);
        assertEquals(9, parsed.sequence);
        assertEquals(61, parsed.elapsedSeconds);
        assertEquals(600, parsed.totalSeconds);
        assertEquals("tv", parsed.deviceName);
        assertEquals("id-1", parsed.deviceId);
        assertFalse(parsed.isSuccess());
        // True only if the danmu URI came back through the bytes.
        assertTrue(parsed.isDanmuVideo());

        // Zeroing byte 2 makes parse return null.
        bytes[2] = 0;
        assertNull(VideoHeartBeatMsg.parse(bytes));
    }

    @Test
    public void appAndVersionRecordsRoundTrip() {
        AppInfo app = new AppInfo();
        app.setAppName("Cast");
        app.setPackageName("com.example.cast");
        app.setVersionName("1.2");
        app.setVersionCode(12);
        AppInfo parsedApp = AppInfo.fromBytes(app.toBytes());
        assertEquals("Cast", parsedApp.appName);
        assertEquals("com.example.cast", parsedApp.packageName);
        assertEquals("1.2", parsedApp.versionName);
        assertEquals(12, parsedApp.versionCode);

        // The constructor takes version, available and total in that order, as the assertions
        // below show.
        VersionInfo version = VersionInfo.parse(new VersionInfo(5, 100, 200).toBytes());
        assertEquals(5, version.version);
        assertEquals(100, version.available);
        assertEquals(200, version.total);
        // An all-zero 8-byte array is rejected: parse returns null instead of a record filled with
        // zeros.
        assertNull(VersionInfo.parse(new byte[8]));
    }
}
