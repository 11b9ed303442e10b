/*
 * Drives the KKS and TH listening ports with raw TCP clients and checks the JSON that each decoded
 * frame produces on a web client socket. connect() opens the web client once, then resends a TH
 * probe until a matching line comes back, so the later tests can assume the web client is
 * registered. Each test writes through kks() or sends plain text or hex, and then next() skips
 * unrelated lines until it finds one with the wanted desc type and msgID. The 1-second read
 * timeout on the web socket ends a wait that never matches. The shared kks connection carries
 * frames from several tests, while the login test and the TH binding test open their own
 * connections.
 */
package com.zw.protocol.server;

import static com.zw.TestSupport.bean;
import static com.zw.TestSupport.hex;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.TestSupport.Client;
import com.zw.domain.device.Device;
import com.zw.domain.device.other.ProtocolDevice;
import com.zw.handle.DeviceManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** KKS and TH ports, started as the program starts them, with a web client receiving what they decode. */
class KksThServerTest {
    /**
     * Sixteen hex digits, sent as the 8-byte terminal id in the login content and expected back
     * unchanged as the device number.
     */
    private static final String KKS_ID = "0888000000000008";
    // time 24-01-02 03:04:05, 8 satellites, 22.5°, 60.0°, 60 km/h, positioned + north + course 270, 460/0/10365/8120
    private static final String GPS = "180102030405" + "08" + "0269fb20" + "066ff300" + "3c" + "150e" + "01cc00287d001fb8";
    /**
     * Thirteen comma-separated fields between * and #. connect() swaps V1 for I8 so that its probe
     * uses a msgID that no test waits for.
     */
    private static final String TH = "*HQ,i8TH000001,V1,123456,A,2215.0000,N,06030.0000,E,045,270,020124,FFFFFBFF#";
    /**
     * Shared by all tests. Its 1000 ms read timeout, set once in connect(), bounds every call to
     * next().
     */
    private static Client web;
    private static Client kks;

    @BeforeAll
    static void connect() throws IOException {
        web = new Client("webclient.port");
        // Without this timeout readLine would block forever, and the retry loop below could never
        // move on to the next send.
        web.socket.setSoTimeout(1000);
        kks = new Client("kks.port");
        // the web client may not be registered yet: send again until its line comes
        try (Client th = new Client("th.port.position")) {
            // Up to ten sends. If none comes back, the method returns without failing and the
            // later tests time out instead.
            for (int i = 0; i < 10; i++) {
                th.send(TH.replace("V1", "I8").getBytes(US_ASCII));
                try {
                    // Throws SocketTimeoutException after 1000 ms with no line, which moves the
                    // loop on to the next send.
                    next("th", "I8");
                    return;
                } catch (SocketTimeoutException e) {
                    // not registered yet
                }
            }
        }
    }

    @AfterAll
    static void close() throws IOException {
        // Only the shared clients are closed here; per-test clients close in their own try blocks.
        web.close();
        kks.close();
    }

    /** The next web message of this type and msgID. */
    private static JSONObject next(String type, Object msgID) throws IOException {
        // Lines of other types or msgIDs, including leftovers from earlier tests, are read and
        // dropped. The loop ends only on a match or on the read timeout.
        while (true) {
            JSONObject m = JSON.parseObject(web.readLine());
            JSONObject desc = m.getJSONObject("desc");
            // msgID is compared as text, so the int 0x13 matches the string "19".
            if (type.equals(desc.getString("type")) && String.valueOf(msgID).equals(desc.getString("msgID"))) {
                return m;
            }
        }
    }

    /** 7878 | length | protocol | content | serial | CRC-ITU | 0d0a */
    private static byte[] kks(int proto, String content, int serial) {
        // The length byte counts protocol, content, serial and CRC: 1 + n + 2 + 2. For example, a
        // 5-byte content gives 0x0a.
        String head = String.format("%02x%02x%s%04x", content.length() / 2 + 5, proto, content, serial);
        // CRC-16 with reflected polynomial 0x8408, start value 0xffff and a complement at the end.
        // It runs over length through serial; the start and stop bytes are outside it.
        int crc = 0xffff;
        for (byte b : hex(head)) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return hex(String.format("7878%s%04x0d0a", head, ~crc & 0xffff));
    }

    private static JSONObject kksData(int proto, String content) throws IOException {
        // The serial is always 9 here, and only the decoded data object is returned.
        kks.send(kks(proto, content, 9));
        return next("kks", proto).getJSONObject("data");
    }

    @Test
    void loginAnsweredAndBound() throws IOException {
        try (Client c = new Client("kks.port")) {
            // The content is the 8-byte id, then 0x2210 and 0x3200, which come back below as the
            // decimals 8720 and 12800.
            c.send(kks(0x01, KKS_ID + "2210" + "3200", 1));
            // Ten bytes is a frame with no content: 2 start, length, protocol, 2 serial, 2 CRC, 2
            // stop. It is read off the login connection before any other frame.
            assertEquals("787805010001d9dc0d0a", hex(c.socket.getInputStream().readNBytes(10)));
            JSONObject m = next("kks", 1);
            assertEquals(KKS_ID, m.getJSONObject("desc").getString("deviceNumber"));
            assertEquals(KKS_ID + ",8720,12800", String.join(",", m.getJSONObject("data").getString("deviceNumber"),
                    m.getJSONObject("data").getString("identification"), m.getJSONObject("data").getString("timeZone")));
            Device device = bean(DeviceManager.class).getDeviceByIdentification(KKS_ID);
            // The login binds the connection: the device record is a ProtocolDevice whose channel
            // stays active while c is open.
            assertTrue(device instanceof ProtocolDevice && device.getChannel().isActive());
        }
    }

    @Test
    void heartbeatAnsweredAfterBadLengthDropped() throws IOException {
        byte[] bad = kks(0x13, "4601040002", 4);
        // Raises the length byte by two so that it no longer matches the frame. The server has to
        // drop this frame and still parse the good one sent right after it on the same connection.
        bad[2] += 2;
        byte[] good = kks(0x13, "4606040002", 5);
        kks.send(bad).send(good);
        // The reply is matched to serial 5, so an answer to the bad frame would fail this check.
        assertEquals(hex(kks(0x13, "", 5)), hex(kks.socket.getInputStream().readNBytes(10)));
        JSONObject heart = next("kks", 0x13).getJSONObject("data");
        // The content bytes 0x46, 06, 04 and 0x0002 read as 70, 6, 4 and 2.
        assertEquals("70,6,4,2", heart.getString("deviceStatus") + "," + heart.getString("voltage") + ","
                + heart.getString("signal") + "," + heart.getString("language"));
    }

    @Test
    void gpsWithAndWithoutExtendedFields() throws IOException {
        JSONObject gps = kksData(0x12, GPS);
        assertEquals("240102030405", gps.getString("time"));
        assertEquals(22.5, gps.getDoubleValue("originalLatitude"));
        assertEquals(60.0, gps.getDoubleValue("longitude"));
        assertEquals(270.0, gps.getDoubleValue("direction"));
        assertEquals(60, gps.getIntValue("speed"));
        assertEquals(6, gps.getIntValue("status"));
        // Protocol 0x12 carries no extended fields, so mileage must be absent.
        assertFalse(gps.containsKey("mileage"));
        // ACC on, mileage 12345 m; the time is UTC and moves 8 hours
        JSONObject ext = kksData(0x22, GPS + "010000" + "00003039");
        assertEquals("240102110405", ext.getString("time"));
        // Status goes from 6 to 7 when the ACC byte is 01.
        assertEquals(7, ext.getIntValue("status"));
        // 0x3039 is 12345 metres, reported as 12.345.
        assertEquals(12.345, ext.getDoubleValue("mileage"));
    }

    @Test
    void singleAndMultipleFenceAlarms() throws IOException {
        // Inserts the byte 09 after the course field, which relies on 150e01cc occurring once in
        // GPS, and appends 460604 and the language 0x0102 = 258.
        String alarm = GPS.replace("150e01cc", "150e0901cc") + "460604" + "0102";
        JSONObject single = kksData(0x16, alarm + "00003039");
        // For alarms, latitude is the raw value 0x0269fb20 = 40500000, not degrees.
        assertEquals(40500000L, single.getLongValue("latitude"));
        assertEquals(258, single.getIntValue("language"));
        // The single-fence frame 0x16 ends with a 4-byte mileage read as the raw 12345. The
        // multi-fence frame 0x26 ends with one fence id byte instead.
        assertEquals(12345, single.getIntValue("mileage"));
        assertFalse(single.containsKey("enclosureID"));
        JSONObject multi = kksData(0x26, alarm + "03");
        assertEquals(3, multi.getIntValue("enclosureID"));
        assertEquals(258, multi.getIntValue("language"));
        assertFalse(multi.containsKey("mileage"));
    }

    @Test
    void lbsSevenCells() throws IOException {
        // Seven 6-byte cells, each with a 2-byte area, a 3-byte cell id and a 1-byte signal. The
        // last cell gives 0x2880 = 10368, 0x001fc0 = 8128 and 0x1a = 26.
        String cells = "287d001fb820" + "287e001fb91f".repeat(5) + "2880001fc01a";
        // The cells are followed by a lead-time byte ff (255) and a 2-byte language 1. The time
        // moves 8 hours, as it does for 0x22.
        JSONObject lbs = kksData(0x28, "180102030405" + "01cc00" + cells + "ff" + "0001");
        assertEquals("240102110405", lbs.getString("time"));
        assertEquals(7, lbs.getJSONArray("lbsInfos").size());
        JSONObject last = lbs.getJSONArray("lbsInfos").getJSONObject(6);
        assertEquals("460,0,10368,8128,26", String.join(",", last.getString("countryCode"), last.getString("mnc"),
                last.getString("areaCode"), last.getString("cellId"), last.getString("signalStrength")));
        assertEquals(255, lbs.getIntValue("leadTime"));
        assertEquals(1, lbs.getIntValue("language"));
    }

    @Test
    void thTextNeedsThirteenFieldsAndBinds() throws IOException {
        try (Client c = new Client("th.port.positionx")) {
            // The first line has only five fields and must produce no message, so only the full TH
            // line is awaited.
            c.send("*HQ,i8TH000001,V1,123456,A#\r\n".getBytes(US_ASCII)).send(TH.getBytes(US_ASCII));
            JSONObject m = next("th", "V1");
            assertEquals("i8TH000001", m.getJSONObject("desc").getString("deviceNumber"));
            assertEquals("HQ,2215.0000,06030.0000,FFFFFBFF", String.join(",", m.getJSONObject("data").getString("oem"),
                    m.getJSONObject("data").getString("latitude"), m.getJSONObject("data").getString("longitude"),
                    m.getJSONObject("data").getString("vehicle_status")));
            // Text frames also bind the device, by the id in their second field.
            assertTrue(bean(DeviceManager.class).getDeviceByIdentification("i8TH000001") instanceof ProtocolDevice);
        }
    }

    // 12:34:56 02-01-24, 22°15' = 22.25°, 60°30' = 60.5° (outside China: not shifted), knots*1.852
    @ParameterizedTest
    @CsvSource({
        "th.port.position, position, 248800000008, 05, 045270, 83.34, 270, imei=8800000008 keep1=5",
        "th.port.positionx, positionx, 240000001000, 32, 030180, 55.56, 180, mileage=0.51 temperature=25.0",
        "th.port.positiony, positiony, 24000100021a, 00, 100090, 185.2, 90, record=7"})
    void binaryPositionPerPort(String port, String layout, String head, String mid, String speedDir, double speed,
            int direction, String checks) throws IOException {
        try (Client c = new Client(port)) {
            // head, mid and speedDir vary by layout. The rest is shared: time 123456 020124,
            // latitude 22150000, longitude 06030000, status ffffffff and a tail.
            c.send(hex(head + "123456020124" + "22150000" + mid + "06030000" + "02" + speedDir + "ffffffff000007"));
            JSONObject loc = next("th", layout).getJSONObject("data");
            assertEquals("240102123456", loc.getString("time"));
            assertEquals(22.25, loc.getDoubleValue("latitude"));
            assertEquals(60.5, loc.getDoubleValue("originalLongitude"));
            // Speed is knots times 1.852: 45 gives 83.34, 30 gives 55.56 and 100 gives 185.2.
            assertEquals(speed, loc.getDoubleValue("speed"));
            assertEquals(direction, loc.getIntValue("direction"));
            // ffffffff is read as the unsigned 4294967295, so the status must not be
            // sign-extended.
            assertEquals(4294967295L, loc.getLongValue("vehicleStatus"));
            // Each layout's own fields, given as name=value pairs split on space and then on =.
            for (String kv : checks.split(" ")) {
                assertEquals(kv.split("=")[1], loc.getString(kv.split("=")[0]));
            }
        }
    }
}
