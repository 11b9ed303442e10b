/*
 * Drives a running gateway end to end: each test logs a terminal in over the 2013 port, sends
 * hex-built JT/T 808 frames and then reads what comes out on the terminal socket, the Redis
 * location key, two ZMQ PULL queues, the web-client line stream, the database and a JT/T 809 main
 * link that this class accepts itself. All these outputs are static and shared by every test, so
 * each reader (ack, web, zmq, upUntil) loops and drops records of other terminals or types until
 * it finds its own, and a record dropped there is gone for later tests. Terminals are created once
 * per number and kept in TERMS, so a parameterized test reuses one logged-in terminal for all its
 * rows. The 809 link must be logged in by start before any test runs.
 */
package com.zw.protocol.util;

import static com.zw.TestSupport.addTerminal;
import static com.zw.TestSupport.bean;
import static com.zw.TestSupport.context;
import static com.zw.TestSupport.hex;
import static com.zw.TestSupport.jdbc;
import static com.zw.TestSupport.online;
import static com.zw.TestSupport.port;
import static com.zw.TestSupport.readT809;
import static com.zw.TestSupport.t808Frame;
import static com.zw.TestSupport.t809Frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zw.TestSupport.Client;
import com.zw.component.RedisHelper;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.handle.t809.T809Manager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * A terminal's frames through the started gateway (2013 port) to its replies, Redis, ZMQ, the web line,
 * MariaDB and a superior JT/T 809 platform played by this test (main link server, answers the login).
 */
class T808DataFlowTest {
    /**
     * Centre id the platform row is registered under, and the one frame809 writes into the head of
     * every frame it sends down the main link.
     */
    private static final int CENTER = 1340006;
    private static final String PLATFORM = "i6platform";
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Terminal number to logged-in terminal, filled by term so that each number logs in only once
     * per class run; stop closes them all.
     */
    private static final Map<Integer, Term> TERMS = new HashMap<>();
    private static Client web;
    private static ZContext zmq;
    private static ZMQ.Socket location;
    private static ZMQ.Socket adas;
    /**
     * superior listens on a free port and link is the single connection the gateway's 809 client
     * opens to it; every 809 helper reads from up, so frames one test skips are consumed and never
     * seen by the next.
     */
    private static ServerSocket superior;
    private static Socket link;
    private static InputStream up;
    private static T809PlatformParam platform;

    /** A logged-in terminal: SIM 1340000nnnn, monitor i6Vn (plate), device dSIM, monitor mSIM. */
    record Term(String sim, String plate, Client c) {
        /**
         * Every frame goes out with serial number 9; replies are matched by message id only, never
         * by serial.
         */
        void send(int msgId, String body) throws IOException {
            c.send(t808Frame(msgId, sim, 9, hex(body)));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        context();
        web = new Client("webclient.port");
        zmq = new ZContext();
        location = pull("zmq.location.endpoint");
        adas = pull("zmq.adas.endpoint");
        // Port 0 lets the system pick a free port, and the platform row is pointed at it before
        // the client is started.
        superior = new ServerSocket(0);
        platform = JSON.parseObject("{id:'" + PLATFORM + "',ip:'127.0.0.1',ipBranch:'',centerId:" + CENTER
                + ",userName:'6',password:'i6',platformId:'i6',protocolType:1,serverStatus:1,mainClient:1,mainStatus:0,"
                + "verifyCode:0,branchStatus:0}", T809PlatformParam.class);
        platform.setPort(superior.getLocalPort());
        T809Manager manager = bean(T809Manager.class);
        manager.putT809PlatformParam(platform);
        manager.startT809Client("127.0.0.1", superior.getLocalPort(), PLATFORM, CENTER);
        // accept blocks until the gateway's 809 client connects, so it has to follow
        // startT809Client; the 5 s timeout makes every later read809 fail instead of hanging.
        link = superior.accept();
        link.setSoTimeout(5000);
        up = link.getInputStream();
        // The first frame must be the main-link login 0x1001 (message id at byte 8); the 0x1002
        // reply carries result byte 00 and verify code 00001234.
        assertEquals(0x1001, u16(read809(), 8));
        link.getOutputStream().write(frame809(0x1002, "0000001234"));
        // Forwarding tests need mainStatus 1, which the gateway sets once it has read the 0x1002.
        await(() -> platform.getMainStatus() == 1);
    }

    @AfterAll
    static void stop() throws Exception {
        platform.setMainClient(0);
        link.close();
        superior.close();
        bean(T809Manager.class).removeT809PlatformParam("127.0.0.1", CENTER);
        for (Term t : TERMS.values()) {
            t.c().close();
        }
        web.close();
        zmq.close();
    }

    @Test
    void positionIsAckedStoredInRedisPushedToZmqAndWeb() throws Exception {
        Term t = term(1, 0);
        String time = time(0);
        // Attachment 01, length 04, value 0x6f = 111 is the mileage, stored as 11.1 (tenths of a
        // kilometre).
        t.send(0x0200, pos(0, 3, time, "01040000006f"));
        // Result 0 is success; ack skips any other frame the gateway sends first.
        assertEquals(0, ack(t, 0x0200));
        // The same report has to reach the location queue, the web stream and the Redis key, each
        // checked by its gpsTime.
        JSONObject stored = zmq(location, t).getJSONObject("data");
        assertEquals(time, stored.getString("gpsTime"));
        assertEquals(11.1, stored.getDouble("mileage"));
        assertEquals(time, web(t, "location", 0x0200).getJSONObject("data").getString("gpsTime"));
        assertEquals(time, redis(t).getJSONObject("data").getString("gpsTime"));
    }

    @ParameterizedTest
    @CsvSource({"0,-1,4", "3,-1,4", "20,-1,4", "21,-1,4", "22,-1,4", "27,-1,4", "28,-1,4", "31,-1,4", "1,-1,0",
        "-1,6,4", "-1,5,0"})
    void listedAlarmBitsAndVideoAlarmBit6AnswerResult4(int bit, int videoBit, int result) throws Exception {
        Term t = term(2, 0);
        // Video alarm attachment 0x14 with four bytes and only the given bit set: videoBit 6 gives
        // 140400000040; a negative bit leaves the attachment out.
        String video = videoBit < 0 ? "" : String.format("1404%08x", 1L << videoBit);
        // A negative bit sends alarm 0, so rows -1,6 and -1,5 test the video attachment alone; row
        // 1,-1,0 shows bit 1 is answered 0 while the listed bits get 4.
        t.send(0x0200, pos(bit < 0 ? 0 : 1L << bit, 3, time(0), video));
        assertEquals(result, ack(t, 0x0200));
    }

    @Test
    void positionGoesToSuperiorAs1202WithOne1402PerAlarmBit() throws Exception {
        Term t = term(3, 0);
        // Alarm bits 0, 2 and 26 are set; the terminal is answered 4, and the superior must see
        // three 0x1402 frames in this order before the 0x1202.
        t.send(0x0200, pos(1 | 4 | 1 << 26, 3, time(0), ""));
        assertEquals(4, ack(t, 0x0200));
        List<Integer> warnTypes = new ArrayList<>();
        for (byte[] f : upUntil(t, 0x1202)) {
            // Only frames of this plate count, since the link is shared; data type 0x1402 sits at
            // byte 44 of a 0x1400 frame, and the warn type is read at byte 51, after one data byte
            // at 50.
            if (plate(f).equals(t.plate()) && u16(f, 8) == 0x1400 && u16(f, 44) == 0x1402) {
                warnTypes.add(u16(f, 51));
            }
        }
        assertEquals(List.of(3, 2, 9), warnTypes);
    }

    @Test
    void nonVehicleMonitorSendsNothingTo809() throws Exception {
        // Monitor type 1 is the non-vehicle; the vehicle term(5) reports afterwards so that
        // upUntil has a frame to stop at, and no frame before it may carry the person's plate.
        Term person = term(4, 1);
        Term car = term(5, 0);
        person.send(0x0200, pos(1, 3, time(0), ""));
        assertEquals(4, ack(person, 0x0200));
        car.send(0x0200, pos(0, 3, time(0), ""));
        ack(car, 0x0200);
        for (byte[] f : upUntil(car, 0x1202)) {
            assertNotEquals(person.plate(), plate(f));
        }
    }

    @Test
    void driverBehaviourAttachmentAlsoGoesToAdasQueue() throws Exception {
        Term t = term(6, 0);
        // Attachment e2 with length 0x0b = 11 bytes (4 + 4 + 3) goes to the adas queue; the
        // location push of the same report is read afterwards so it does not stay in the shared
        // queue.
        t.send(0x0200, pos(0, 3, time(0), "e20b" + "00000001" + "00000002" + "010300"));
        assertEquals(0, ack(t, 0x0200));
        assertEquals(0x0200, zmq(adas, t).getJSONObject("desc").getIntValue("msgID"));
        zmq(location, t);
    }

    @Test
    void timeMoreThanTenMinutesAheadIsNotStoredAndOnlyRefreshesOnlineStatus() throws Exception {
        Term t = term(7, 0);
        String first = time(0);
        t.send(0x0200, pos(0, 3, first, ""));
        ack(t, 0x0200);
        // 11 × 60 s is past the ten-minute limit: the gateway still answers 0, but Redis keeps the
        // first gpsTime and only the online status changes.
        t.send(0x0200, pos(0, 3, time(11 * 60), ""));
        assertEquals(0, ack(t, 0x0200));
        JSONObject last = redis(t).getJSONObject("data");
        assertEquals(first, last.getString("gpsTime"));
        assertEquals("heartNoLocate", last.getString("onlineStatus"));
        assertEquals("heartNoLocate", web(t, "status", null).getJSONObject("data").getString("onlineStatus"));
        String next = time(-1);
        t.send(0x0200, pos(0, 3, next, ""));
        ack(t, 0x0200);
        // The future report was never pushed, so the first location message of this terminal is
        // the first report and the next one is the report one second in the past.
        assertEquals(first, zmq(location, t).getJSONObject("data").getString("gpsTime"));
        assertEquals(next, zmq(location, t).getJSONObject("data").getString("gpsTime"));
    }

    @Test
    void answer0201GoesToWebAndBatch0704IsStored() throws Exception {
        Term t = term(8, 0);
        // The 0x0201 body is a two-byte reply serial 0x0033 followed by a position; the web line
        // echoes that serial as msgSNACK.
        t.send(0x0201, "0033" + pos(0, 3, time(0), ""));
        assertEquals(0, ack(t, 0x0201));
        assertEquals(0x33, web(t, "t808", 0x0201).getJSONObject("data").getIntValue("msgSNACK"));
        String a = time(-60);
        String b = time(-30);
        // 0x0704 body: count 0002, type 00, then each position prefixed by its length 001c = 28
        // bytes, the size pos builds without attachments.
        t.send(0x0704, "000200" + "001c" + pos(0, 3, a, "") + "001c" + pos(0, 3, b, ""));
        assertEquals(0, ack(t, 0x0704));
        assertEquals(a, zmq(location, t).getJSONObject("data").getString("gpsTime"));
        assertEquals(b, zmq(location, t).getJSONObject("data").getString("gpsTime"));
    }

    @Test
    void cellsWithoutGpsFixArePositionedByLbsAndOldOnesGet8103() throws Exception {
        URI url = URI.create(context().getEnvironment().getProperty("gould.lbs.url"));
        // Takes the port and path of gould.lbs.url so that the gateway's LBS lookup lands here;
        // each query string is recorded and answered with one fixed location.
        HttpServer lbs = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        List<String> queries = new ArrayList<>();
        lbs.createContext(url.getPath(), ex -> {
            queries.add(ex.getRequestURI().getQuery());
            byte[] reply = "{\"status\":\"1\",\"result\":{\"type\":\"4\",\"location\":\"116.307689,39.984154\"}}".getBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        lbs.start();
        try {
            Term t = term(9, 0);
            // sensor block F3: one 0x08 LBS record with one cell 460,0,9365,4081
            String cells = "f327" + "01" + "0824" + "010000000100000000000001"
                    + "01cc" + "0000" + "2495" + "0ff1" + "00000000" + "32" + "00000000" + "0000" + "0000" + "000000";
            // Status 0 leaves the fix bit clear, unlike the 3 used elsewhere, so the location from
            // the LBS answer is stored with locationType 2.
            t.send(0x0200, pos(0, 0, time(0), cells));
            // Read directly, not through ack: here the 0x8001 must be the first frame, and in the
            // next report the 0x8103 must come before it.
            assertEquals(0x8001, u16(t.c().readT808(), 0));
            JSONObject stored = redis(t).getJSONObject("data");
            assertEquals(39.984154, stored.getDouble("latitude"));
            assertEquals(116.307689, stored.getDouble("longitude"));
            assertEquals(2, stored.getIntValue("locationType"));
            assertTrue(queries.get(0).contains("bts=460,0,9365,4081"), queries.get(0));
            // The same cells with a time 130 s in the past make the gateway send 0x8103 ahead of
            // its general reply.
            t.send(0x0200, pos(0, 0, time(-130), cells));
            assertEquals(0x8103, u16(t.c().readT808(), 0));
            assertEquals(0, ack(t, 0x0200));
            // the chain goes on: F4 to F7 one unknown sensor each, F8 a 0x09 Wi-Fi record (version, terminal
            // version, battery, CSQ, one MAC and its RSSI) that is looked up with the cell
            String chain = cells;
            for (int id = 0xf4; id <= 0xf7; id++) {
                // Each filler is id, length 04 and four bytes, e.g. f404010101ff; f8 then has
                // length 0x16 = 22 bytes, holding an 09 record of length 0x13 = 19 that ends with
                // MAC a1b2c3d4e5f6 and RSSI 0x40 = 64.
                chain += String.format("%02x04010101ff", id);
            }
            t.send(0x0200, pos(0, 0, time(0), chain + "f81601" + "091301" + "2020202020202020" + "501f01a1b2c3d4e5f640"));
            assertEquals(0, ack(t, 0x0200));
            // Index 2 counts one query for each of the two earlier reports.
            assertTrue(queries.get(2).contains("macs=a1:b2:c3:d4:e5:f6,64,"), queries.get(2));
        } finally {
            lbs.stop(0);
        }
    }

    @ParameterizedTest
    @CsvSource({
        "0001, 0009840001, 1501:01",
        "0001, 0009910200, 1802:00",
        "0001, 0009920200, 1a02:00",
        "0001, 0007920600, 1b01:000007",
        "0001, 0009920700, 1b03:00",
        "0700, 000109abcd, 1504:0900000002abcd",
        "0701, 00000003616263, 120d:00000003616263",
        "0702, 01240101120000" + "00055a68616e67" + "3132333435363738393031323334353637383930" + "0361626320301231, "
            + "120c:5a68616e67" + "0000000000000000000000" + "3030",
        "1205, 0009" + "00000001" + "01240101120000240101120100" + "0000000000000000" + "000000" + "00000400, "
            + "1901:00000001 1902:0000000001"})
    void terminalRepliesBecomeTheirMessagesAtTheSuperiorPlatform(String msgId, String body, String expected)
            throws Exception {
        // One terminal serves every row; the expected column holds space-separated type:hex pairs,
        // matched in order on the 809 link.
        Term t = term(10, 0);
        t.send(Integer.parseInt(msgId, 16), body);
        assertEquals(0, ack(t, Integer.parseInt(msgId, 16)));
        for (String e : expected.split(" ")) {
            String[] typeAndData = e.split(":");
            byte[] f = up(t, Integer.parseInt(typeAndData[0], 16));
            // substring(100) skips 50 bytes, the 22-byte head and the 28-byte vehicle head (plate
            // 21, colour 1, data type 2, length 4), so only the data is compared.
            assertTrue(hex(f).substring(100).startsWith(typeAndData[1]), hex(f));
        }
    }

    @Test
    void uploadDoneBecomes1B04And1B02WithTheFtpFilePath() throws Exception {
        // The temporary home holds /i6/v11/ch1.mp4, the file expected under the folder registered
        // below.
        Path home = Files.createTempDirectory("i6ftp");
        Files.createDirectories(home.resolve("i6/v11"));
        Files.write(home.resolve("i6/v11/ch1.mp4"), new byte[16]);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port("video.ftp.port"));
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(context().getEnvironment().getProperty("video.ftp.name"));
        user.setPassword(context().getEnvironment().getProperty("video.ftp.pwd"));
        user.setHomeDirectory(home.toString());
        factory.getUserManager().save(user);
        FtpServer ftp = factory.createServer();
        ftp.start();
        try {
            Term t = term(11, 0);
            // The check is registered under serial 7, the 0007 that opens the 0x1206 body.
            bean(T809Manager.class).putCheckVideoFile(t.sim(), 7, "/i6/v11");
            t.send(0x1206, "000700");
            assertEquals(0, ack(t, 0x1206));
            assertTrue(hex(up(t, 0x1b04)).substring(100).startsWith("000764"));
            byte[] end = up(t, 0x1b02);
            // Reads 200 bytes from offset 158; trim also drops the NUL padding, since it removes
            // every char up to U+0020.
            assertEquals("/i6/v11/ch1.mp4", new String(end, 158, 200, GBK).trim());
        } finally {
            ftp.stop();
        }
    }

    @Test
    void videoAttributesStoreTheAudioCode() throws Exception {
        Term t = term(12, 0);
        t.send(0x1003, "060102030140016204" + "08");
        assertEquals(0, ack(t, 0x1003));
        // Polls the monitor row, keyed by device id d plus SIM, until audio_code becomes 6, the
        // first byte of the 0x1003 body.
        await(() -> Integer.valueOf(6).equals(jdbc().queryForObject(
                "SELECT audio_code FROM t808_monitor WHERE device_id = ?", Integer.class, "d" + t.sim())));
    }

    @Test
    void multimediaIsAnsweredPushedToWebAndPhotoGoesToSuperior() throws Exception {
        Term t = term(13, 0);
        t.send(0x0801, "00000005" + "00000102" + pos(0, 3, time(0), "") + "ffd8ffd9");
        // The 0x8800 multimedia reply comes before the general reply, which ack would discard it
        // behind, so it is read first; bytes 14-15 are the low half of media id 5.
        byte[] media = t.c().readT808();
        assertEquals(0x8800, u16(media, 0));
        assertEquals(5, u16(media, 14));
        assertEquals(0, ack(t, 0x0801));
        web(t, "t808", 0x0801);
        byte[] photo = up(t, 0x1502);
        // The JPEG bytes ffd8ffd9 start at byte 94 of the 0x1502 frame (hex offset 188).
        assertEquals("ffd8ffd9", hex(photo).substring(188, 196));
    }

    /** A 2011 0x0801 has no position: answered, pushed, nothing for 809, and the link stays up. */
    @Test
    void photosWithoutPositionFrom2011TerminalKeepTheConnection() throws Exception {
        // Number 14 is not used by term, and this terminal logs in through online on the 2011
        // port, so it is not in TERMS and is closed by the try.
        String sim = "13400000014";
        try (Client c = online("t808.port.2011", sim)) {
            Term t = new Term(sim, "V" + sim, c);
            // Two photos in a row: the second is answered only if the first left the connection
            // open.
            for (int id = 1; id <= 2; id++) {
                t.send(0x0801, String.format("%08x", id) + "00000001" + "ffd8ffd9");
                byte[] media = c.readT808();
                assertEquals(0x8800, u16(media, 0));
                assertEquals(id, u16(media, 14));
                assertEquals(0, ack(t, 0x0801));
            }
        }
    }

    // ---- terminal side

    private static Term term(int n, int monitorType) throws IOException {
        Term t = TERMS.get(n);
        if (t == null) {
            // n = 3 gives 13400000003, which then names plate i6V3, device d13400000003 and Redis
            // key m13400000003-location.
            String sim = String.format("1340000%04d", n);
            addTerminal(sim, "i6V" + n, "i6auth");
            // Set only when the terminal is first created, so a number keeps its first monitor
            // type for the whole run.
            jdbc().update("UPDATE t808_monitor SET monitor_type = ? WHERE simcard_number = ?", monitorType, sim);
            // Subscribing the SIM to PLATFORM is what routes its data onto the 809 link.
            bean(T809Manager.class).subscribe(sim, PLATFORM);
            t = new Term(sim, "i6V" + n, new Client("t808.port.2013"));
            // Authentication 0x0102 with serial 1 and the auth code given to addTerminal; a
            // non-zero result fails here.
            t.c().send(t808Frame(0x0102, sim, 1, "i6auth".getBytes()));
            assertEquals(0, ack(t, 0x0102));
            TERMS.put(n, t);
        }
        return t;
    }

    /** 0x0200 body: alarm, status, position 39.9N 116.4E, altitude, speed, direction, BCD time, attachments. */
    private static String pos(long alarm, long status, String time, String attachments) {
        // Latitude 39908000 and longitude 116397000 are millionths of a degree; the 22 fixed bytes
        // plus the 6-byte time make the 28 bytes that the 0x0704 entries declare.
        return String.format("%08x%08x%08x%08x%04x%04x%04x", alarm, status, 39908000, 116397000, 50, 600, 90) + time
                + attachments;
    }

    private static String time(int seconds) {
        // yyMMddHHmmss gives 12 digits, sent as the 6 BCD bytes of the time; a negative seconds
        // value gives a past time.
        return LocalDateTime.now().plusSeconds(seconds).format(DateTimeFormatter.ofPattern("yyMMddHHmmss"));
    }

    /** Result of the next 0x8001 general reply to msgId. */
    private static int ack(Term t, int msgId) throws IOException {
        while (true) {
            // With the 12-byte 2013 head, the message id is at 0 and the 0x8001 body holds reply
            // serial at 12, reply id at 14 and result at 16; non-matching frames are discarded.
            byte[] f = t.c().readT808();
            if (u16(f, 0) == 0x8001 && u16(f, 14) == msgId) {
                return f[16];
            }
        }
    }

    // ---- outputs

    private static JSONObject web(Term t, String type, Integer msgId) throws IOException {
        while (true) {
            // One JSON message per line; lines of other devices, types or ids are dropped, and a
            // null msgId matches any id.
            JSONObject line = JSON.parseObject(web.readLine());
            JSONObject desc = line.getJSONObject("desc");
            if (type.equals(desc.getString("type")) && ("d" + t.sim()).equals(desc.getString("deviceId"))
                    && (msgId == null || msgId.equals(desc.getInteger("msgID")))) {
                return line;
            }
        }
    }

    private static ZMQ.Socket pull(String endpointKey) {
        ZMQ.Socket socket = zmq.createSocket(SocketType.PULL);
        // recvStr returns null after 5 s without a message, which fails the assertion in zmq
        // instead of blocking.
        socket.setReceiveTimeOut(5000);
        socket.bind(context().getEnvironment().getProperty(endpointKey));
        return socket;
    }

    private static JSONObject zmq(ZMQ.Socket socket, Term t) {
        while (true) {
            String msg = socket.recvStr();
            assertTrue(msg != null, "no ZMQ message");
            JSONObject json = JSON.parseObject(msg);
            // Messages of other SIMs are dropped from the shared queue.
            if (t.sim().equals(json.getJSONObject("desc").getString("mobile"))) {
                return json;
            }
        }
    }

    private static JSONObject redis(Term t) {
        // Key m plus SIM plus -location in database 0 holds the last stored location.
        return JSON.parseObject(bean(RedisHelper.class).get("m" + t.sim() + "-location", 0));
    }

    // ---- superior platform side (frames unescaped, without 0x5b/0x5d: 22-byte head, body, CRC)

    /** Vehicle frames (any plate) up to the first one of this terminal's plate and dataType. */
    private static List<byte[]> upUntil(Term t, int dataType) throws IOException {
        List<byte[]> frames = new ArrayList<>();
        while (true) {
            byte[] f = read809();
            // Link frames below 0x1200, such as login and heartbeat, are ignored; frames of other
            // plates are kept so callers can check what came before the match.
            if (u16(f, 8) >= 0x1200) {
                frames.add(f);
                if (plate(f).equals(t.plate()) && u16(f, 44) == dataType) {
                    return frames;
                }
            }
        }
    }

    private static byte[] up(Term t, int dataType) throws IOException {
        List<byte[]> frames = upUntil(t, dataType);
        // upUntil ends its list with the matching frame.
        return frames.get(frames.size() - 1);
    }

    private static String plate(byte[] f) {
        // The 21-byte GBK plate at byte 22, with its NUL padding removed.
        return new String(f, 22, 21, GBK).replace("\0", "").trim();
    }

    private static byte[] read809() throws IOException {
        return readT809(up);
    }

    private static byte[] frame809(int msgId, String body) {
        // Length 26 plus body bytes counts the 22-byte head, the body, the CRC and both flag
        // bytes: body 0000001234 gives 31; serial 1, version 010000, encryption flag 0.
        return t809Frame(hex(String.format("%08x%08x%04x%08x%06x%02x%08x", 26 + body.length() / 2, 1, msgId, CENTER,
                0x010000, 0, 0) + body));
    }

    private static int u16(byte[] b, int i) {
        // Big-endian unsigned 16 bits at b[i].
        return (b[i] & 0xff) << 8 | b[i + 1] & 0xff;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 s, then checks once more so that a timeout fails
        // the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
