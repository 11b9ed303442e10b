/*
 * Plays the superior platform against the running gateway's JT/T 809 side, using plain sockets, a
 * T808 terminal client and the web client socket. Each Plat inserts a t809_platform row, listens
 * on its own port for the gateway's main link, registers through the web addPlatform call, and
 * opens the branch link to t809.port on its first verify. start() binds one terminal and one
 * shared platform that many tests reuse, so reads filter on message id and data type and skip
 * unrelated frames. GreenMail receives alarm mail, an FTP server receives a video upload, and
 * await() polls rows and manager state until they settle.
 */
package com.zw.protocol.t809.coder.factory;

import static com.zw.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.zw.common.PublicVariable;
import com.zw.dao.T809SettingDao;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.handle.t809.ExchangeManager;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.util.CRCUtil;
import io.netty.handler.timeout.IdleStateEvent;
import jakarta.mail.internet.MimeMessage;
import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Supplier;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** JT/T 809 links of the started gateway; the test is the superior platform, with plain sockets. */
class T809LinkTest {
    /**
     * Read from the system property test.portOffset, default 0, and added to every Plat listening
     * port as 16150 + OFF + n.
     */
    static final int OFF = Integer.getInteger("test.portOffset", 0);
    static final String SIM = "133000000001", PLATE = "i5A0001", AUTH = "i5auth";
    /**
     * The gateway's in-memory platform state, queried directly alongside the database row and the
     * socket traffic.
     */
    static T809Manager manager;
    static GreenMail mail;
    /**
     * Plat 0, logged in and verified in start() and kept for the whole class. The test that closes
     * its main link logs it in again.
     */
    static Plat shared;
    static Client terminal, web;

    @BeforeAll
    static void start() throws Exception {
        manager = bean(T809Manager.class);
        mail = new GreenMail(new ServerSetup(port("mail.port"), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        web = new Client("webclient.port");
        // The terminal is registered before it connects, then authenticates with 0x0102 and waits
        // for the 0x8001 answer.
        addTerminal(SIM, PLATE, "i5code");
        terminal = new Client("t808.port.2013");
        terminal.send(t808Frame(0x0102, SIM, 1, "i5code".getBytes()));
        term(0x8001);
        // Subscribes the terminal's positions to i5-0, so position frames go up on shared.main.
        manager.subscribe(SIM, "i5-0");
        shared = new Plat(0, 0);
        shared.login(0);
        // The row reads main_status:verify_code:branch_status. 1:code:0 means the main link is up
        // and the branch link is not.
        await("1:" + shared.code + ":0", shared::row);
        // A verify result of 0 accepts, and the call opens the branch socket that down() uses.
        assertEquals(0, shared.verify(shared.code));
    }

    @AfterAll
    static void stop() throws Exception {
        shared.close();
        terminal.close();
        web.close();
        mail.stop();
    }

    @ParameterizedTest // 0 logs in; 1-4 close the main link through closeMain, 5 and up close the channel
    @ValueSource(ints = {0, 4, 5})
    void loginAckResult(int result) throws Exception {
        // A distinct n for each result gives each case its own port, center id and row.
        try (Plat p = new Plat(1 + result, 0)) {
            ByteBuffer login = ByteBuffer.wrap(p.login(result).body);
            // 0x1001 body: user id 1330 at 0, an 8-byte password at 4, a 32-byte address at 12 and
            // the port as a short at 44.
            assertEquals(1330, login.getInt(0));
            assertEquals("i5pw", str(login.array(), 4, 8));
            assertEquals("127.0.0.1", str(login.array(), 12, 32));
            assertEquals(port("t809.port"), login.getShort(44));
            if (result == 0) {
                await("1:" + p.code + ":0", p::row);
            } else {
                // read() returning -1 shows the gateway closed the main link after the refusal.
                assertEquals(-1, p.main.getInputStream().read(), "the refused link is closed");
            }
        }
    }

    @Test
    void branchLinkVerifyHeartbeatLogoutAndLoss() throws Exception {
        try (Plat p = new Plat(10, 0)) {
            p.login(0);
            await("1:" + p.code + ":0", p::row);
            // Fires an all-idle event on the gateway's main-link pipeline, after which the gateway
            // sends 0x1005 on the main link.
            manager.getT809PlatFormByMainIp("127.0.0.1", p.center).getMainClient().getChannel().pipeline()
                    .fireUserEventTriggered(IdleStateEvent.ALL_IDLE_STATE_EVENT);
            p.read(p.main, 0x1005, -1);
            // A verify code one higher than the right one is answered with result 1.
            assertEquals(1, p.verify(p.code + 1), "wrong verify code");
            assertEquals(0, p.verify(p.code));
            await("1:" + p.code + ":1", p::row);
            Socket verified = p.branch;
            p.branch = new Socket("127.0.0.1", port("t809.port")); // a second link from the platform's address
            p.branch.setSoTimeout(5000);
            p.down(0x9502, "0101"); // a photo order without the verify code: not run, that link is closed
            assertEquals(-1, p.branch.getInputStream().read());
            p.branch = verified;
            // Gives the gateway time to act on the refused link before the row is checked.
            Thread.sleep(2000);
            assertEquals("1:" + p.code + ":1", p.row(), "the verified link stays");
            // 0x9005 is answered with 0x9006, and 0x9003 carrying the verify code with 0x9004,
            // both on the branch link.
            p.send(p.branch, 0x9005, new byte[0]);
            p.read(p.branch, 0x9006, -1);
            p.send(p.branch, 0x9003, ByteBuffer.allocate(4).putInt(p.code).array());
            p.read(p.branch, 0x9004, -1);
            // Losing the branch is reported on the main link as 0x1008, sets branch_status back to
            // 0 and sends a mail naming the center id.
            p.branch.close();
            assertEquals(0, p.read(p.main, 0x1008, -1).body[0], "branch loss told on the main link");
            await("1:" + p.code + ":0", p::row);
            await(true, () -> Arrays.stream(mail.getReceivedMessages())
                    .anyMatch(m -> text(m).matches("T809从链路异常断开 .*平台接入码:" + p.center)));
        }
    }

    @Test
    void mainLinkLossAndReturnResendsCachedPositionsAs0x1203() throws Exception {
        // Sent while both links are up, it arrives as 0x1200 with data type 0x1202, and its first
        // 21 bytes are the plate.
        terminal.send(position(20));
        assertEquals(PLATE, str(shared.read(shared.main, 0x1200, 0x1202).body, 0, 21));
        // Closing the main link is reported on the branch link as 0x1007, and the row becomes
        // 0:0:1.
        shared.main.close();
        assertEquals(0, shared.read(shared.branch, 0x1007, -1).body[0], "main-link loss told on the branch link");
        await("0:0:1", shared::row);
        // These two positions are sent while the main link is down and are cached by the gateway.
        terminal.send(position(21)).send(position(22));
        shared.login(0);
        // After the new login the cached positions come back together as data type 0x1203.
        Frame re = shared.read(shared.main, 0x1200, 0x1203);
        assertEquals(PLATE, str(re.body, 0, 21));
        // The data length at offset 24 is 1 count byte plus two 36-byte positions: 73.
        assertEquals(1 + 2 * 36, ByteBuffer.wrap(re.body).getInt(24));
        assertEquals(2, re.body[28], "both positions in one group");
        await("1:" + shared.code + ":1", shared::row);
    }

    /** K and X stand for the right and a wrong authorize code (64 bytes). */
    @ParameterizedTest(name = "{0} -> {2}")
    @CsvSource({
        "9601, '', up 1601 56494e3a3d69354130303031",
        "9503, 0000000901000000026869, up 1503 0000000900",
        "9502, 0101, term 8801",
        "9205, '', up 1205",
        "9401, 010001000000006553f10000000007, up 1401 0000000701",
        "9305, 0100000000000000000000000000000000000000000005000000026869, up 1305 006c69616e7469616f",
        "9801, 0100K, up 1801 00; term 9101",
        "9a01, 01000000000000006553f100000000006553f1ffK, term 9201; up 1a01 3132372e302e302e31",
        "9902, 01000000006553f100000000006553f1ff0000000000000000000000K, term 9205",
        "9801, 0100X, up 1801 04",
        "9902, 01000000006553f100000000006553f1ff0000000000000000000000X, up 1902 04",
        "9b01, 01000000006553f100000000006553f1ff0000000000000000000000000003e8X, up 1b01 04",
    })
    void downRequestIsAnswered(String type, String data, String expect) throws Exception {
        // Each expect entry is either "term id", for a T808 frame to the terminal, or "up type
        // [prefix]", for a main-link frame of group type & 0xff00 with that data type.
        shared.down(Integer.parseInt(type, 16), data);
        for (String e : expect.split("; ")) {
            String[] w = e.split(" ");
            int t = Integer.parseInt(w[1], 16);
            if (w[0].equals("term")) {
                term(t);
                continue;
            }
            Frame f = shared.read(shared.main, t & 0xff00, t);
            // Without a third word only the type is checked. On failure, the message shows the
            // received data.
            assertTrue(w.length < 3 || f.data().startsWith(w[2]), f.data());
        }
    }

    @Test
    void driverAndWaybillRequestsAreAnsweredWithTheirOwnRecords() throws Exception {
        // A 0x0702 driver record and a 0x0701 waybill are first forwarded as 0x120c and 0x120d.
        // The 0x920a and 0x920b requests are then answered from these stored records.
        terminal.send(t808Frame(0x0702, SIM, 30, hex("01240101120000" + "00055a68616e67" + "3132333435363738393031323334353637383930"
                + "0361626320301231")));
        shared.read(shared.main, 0x1200, 0x120c);
        terminal.send(t808Frame(0x0701, SIM, 31, hex("00000003616263")));
        shared.read(shared.main, 0x1200, 0x120d);
        shared.down(0x920a, "");
        // The fixed-width name field is zero-padded after its last byte.
        assertTrue(shared.read(shared.main, 0x1200, 0x120a).data().startsWith("5a68616e6700"), "driver Zhang");
        shared.down(0x920b, "");
        assertEquals("00000003616263", shared.read(shared.main, 0x1200, 0x120b).data());
    }

    @Test
    void travelRecordGoesUpWithItsDeclaredLength() throws Exception {
        // A 0x0700 travel record goes up as 0x1500 with data type 0x1504, and the expected data is
        // compared in full.
        terminal.send(t808Frame(0x0700, SIM, 32, hex("000109abcd")));
        assertEquals("0900000002abcd", shared.read(shared.main, 0x1500, 0x1504).data()); // read checks the length
    }

    /** Warning tips and exchange (0x9402/0x9403), platform check and message (0x9301/0x9302, 12-byte object id). */
    @ParameterizedTest
    @ValueSource(ints = {0x9402, 0x9403, 0x9301, 0x9302})
    void downMessageReachesTheWebWithItsFields(int type) throws Exception {
        String content = "00000007" + "00000002" + "6869";
        // 0x9400 types take 01, 0002, eight bytes and then the length-prefixed text. 0x9300 types
        // take 01 and a 12-byte object id, then the content. Both end in the two text bytes
        // expected as "hi".
        shared.down(type, type > 0x9400 ? "01" + "0002" + "00000000658f8e10" + "00000002" + "6869"
                : "01" + hex(Arrays.copyOf("i5obj".getBytes(), 12)) + content);
        JSONObject line;
        // Skips web lines that are not t809, carry no data, or belong to another data type.
        do {
            line = JSON.parseObject(web.readLine());
        } while (!"t809".equals(line.getJSONObject("desc").getString("type")) || line.getJSONObject("data") == null
                || line.getJSONObject("data").getIntValue("dataType") != type);
        JSONObject fields = line.getJSONObject("data").getJSONObject("data");
        // Warning types report the text as warnContent, and the platform types as infoContent.
        assertEquals("hi", fields.getString(type > 0x9400 ? "warnContent" : "infoContent"), fields.toString());
    }

    @Test
    void downloadStartsTheUploadAndReportsProgressUntilDone(@TempDir Path home) throws Exception {
        // An FTP server with the gateway's configured port and account, rooted in a temporary
        // folder, receives the video upload.
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port("video.ftp.port"));
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(prop("video.ftp.name"));
        user.setPassword(prop("video.ftp.pwd"));
        user.setHomeDirectory(home.toString());
        user.setAuthorities(List.of(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer ftp = factory.createServer();
        ftp.start();
        try {
            // Registers a file range with a total size of 1000, so a 500-byte upload later reads
            // as 50 %.
            PublicVariable.DWON_FILE_LIST.put("1700000001-1700000255", 1000);
            // A download request with the right authorize code. The gateway answers it by ordering
            // the terminal to upload with 0x9206.
            shared.down(0x9b01, "01000000006553f101000000006553f1ff0000000000000000000000000003e8K");
            byte[] start = term(0x9206);
            // The 0x9206 serial at offset 10, after the id, the attributes and the 6-byte BCD
            // phone. The terminal's 0x1206 answer names this serial.
            int sn = ByteBuffer.wrap(start).getShort(10) & 0xffff;
            try (var dirs = Files.list(home.resolve(prop("video.ftp.path").substring(1)))) { // the folder made for the upload
                // The gateway creates a folder under the configured path, and the size of the file
                // written there is what progress is measured from.
                Files.write(dirs.findFirst().get().resolve("a.mp4"), new byte[500]);
            }
            // 0x1b04 data is the serial followed by a percentage byte, here 0x32 = 50.
            assertEquals(String.format("%04x32", sn), shared.read(shared.main, 0x1b00, 0x1b04).data(), "50 %");
            terminal.send(t808Frame(0x1206, SIM, 9, new byte[] {(byte) (sn >> 8), (byte) sn, 0})); // upload done
            // After 0x1206 with result 0, progress reaches 0x64 = 100, and then 0x1b02 follows,
            // starting with 00 and the serial.
            assertEquals(String.format("%04x64", sn), shared.read(shared.main, 0x1b00, 0x1b04).data(), "100 %");
            assertTrue(shared.read(shared.main, 0x1b00, 0x1b02).data().startsWith(String.format("00%04x", sn)));
            // Waits until the upload entry for this terminal and serial is gone.
            await(false, () -> PublicVariable.DWON_FILE_MSG.contains("T" + SIM + "_" + sn));
        } finally {
            ftp.stop();
        }
    }

    @Test
    void encryptedFramesAreReadAndWritten() throws Exception {
        // A non-zero m turns on encryption in both directions. The row stores m, 2m and 3m, which
        // crypt() uses as M1, IA1 and IC1.
        try (Plat p = new Plat(20, 10000000)) {
            Frame login = p.login(0);
            // enc is byte 17 of the header, and read() has already decrypted the body.
            assertEquals(1, login.enc);
            assertEquals(1330, ByteBuffer.wrap(login.body).getInt(), "decrypted by the test");
            await("1:" + p.code + ":0", p::row); // the encrypted 0x1002 was decoded
        }
    }

    /** Added from the web (as every Plat is), counted, subscribed, asked for a vehicle's positions, removed. */
    @Test
    void webLinkAddsSubscribesExchangesAndRemovesPlatforms() throws Exception {
        // Counts taken before this Plat exists. Adding it raises platCount, startCount and
        // abnormalCount by one each.
        JSONObject before = manager.getT809DataCount();
        try (Plat p = new Plat(30, 0)) {
            JSONObject added = manager.getT809DataCount();
            for (String k : new String[] {"platCount", "startCount", "abnormalCount"}) {
                assertEquals(before.getIntValue(k) + 1, added.getIntValue(k), k);
            }
            p.login(0);
            // abnormalCount drops back to its earlier value once the main link logs in.
            await(before.getIntValue("abnormalCount"), () -> manager.getT809DataCount().getIntValue("abnormalCount"));
            String subscription = "{identification:'" + SIM + "',settingIds:['i5-gone','" + p.id + "']}"; // one never added
            web("subscribe", subscription);
            await("0_0_", () -> manager.t809CheckProtocolType(SIM));
            terminal.send(position(40));
            // Both subscribed platforms get the position, so the shared copy is read off as well
            // to keep shared.main in step.
            assertEquals(PLATE, str(p.read(p.main, 0x1200, 0x1202).body, 0, 21));
            shared.read(shared.main, 0x1200, 0x1202);
            web("removeSubscribe", subscription);
            await("0_", () -> manager.t809CheckProtocolType(SIM));
            terminal.send(position(41));
            shared.read(shared.main, 0x1200, 0x1202);
            p.main.setSoTimeout(500);
            // With a 500 ms timeout, the absence of a frame shows that p no longer receives this
            // vehicle.
            assertThrows(java.net.SocketTimeoutException.class, () -> p.read(p.main, 0x1200, 0x1202), "unsubscribed");

            // startTime 1704067200 = 0x65920080 and endTime 4102444800 = 0xf4865700, each written
            // as 8 bytes. dataType 4615 is 0x1207.
            String range = "0000000065920080" + "00000000f4865700";
            web("exchange", "{ip:'127.0.0.1',centerId:" + p.center + ",vehicleNo:'" + PLATE + "',vehicleColor:2,dataType:4615,"
                    + "startTime:1704067200,endTime:4102444800}");
            p.main.setSoTimeout(8000);
            assertEquals(range, p.read(p.main, 0x1200, 0x1207).data());
            assertEquals(0, p.verify(p.code));
            p.down(0x9207, "00"); // accepted: asked again after the main link returns
            await(true, bean(ExchangeManager.class)::isActive);
            // Seconds at which the main link is cut. The repeated request must cover the span from
            // here to the moment it is read.
            long broken = System.currentTimeMillis() / 1000;
            p.main.close();
            p.login(0);
            // The 16 bytes at offset 28 are the start and end times of the new 0x1207 request.
            ByteBuffer again = ByteBuffer.wrap(p.read(p.main, 0x1200, 0x1207).body, 28, 16);
            long from = again.getLong(), to = again.getLong(), now = System.currentTimeMillis() / 1000;
            assertTrue(broken <= from && from <= to && to <= now, from + "-" + to + ": sent again for the time the link was down");
            p.branch.close();
            // Waits for branch_status 0, the last character of the row.
            await("0", () -> p.row().substring(p.row().length() - 1));

            web("removePlatform", "{ip:'127.0.0.1',centerId:" + p.center + "}");
            // Message id 0 never matches, so the read ends only when readT809 reaches the end of
            // the stream the gateway closed.
            assertThrows(EOFException.class, () -> p.read(p.main, 0, -1), "main link closed");
            await(true, () -> manager.getPlatformParamByMainIp("127.0.0.1", p.center) == null);
            // platCount is back to its value from before this Plat.
            assertEquals(before.getIntValue("platCount"), manager.getT809DataCount().getIntValue("platCount"));
        }
    }

    static void web(String call, String body) throws IOException {
        web.send(("{\"t809\":\"" + call + "\",\"body\":" + body + "}\n").getBytes());
    }

    // ---- the superior platform as the test plays it ----

    record Frame(int id, int enc, byte[] body) {
        /**
         * 0x1300 frames carry the data type at body offset 0. Other frames carry it after the
         * 21-byte plate and the color byte, at 22.
         */
        int type() {
            return id == 0x1300 ? ByteBuffer.wrap(body).getShort(0) & 0xffff : ByteBuffer.wrap(body).getShort(22) & 0xffff;
        }

        String data() {
            // The data after the type and the 4-byte length: offset 6 for 0x1300 and 28 otherwise.
            return hex(Arrays.copyOfRange(body, id == 0x1300 ? 6 : 28, body.length));
        }
    }

    /** A t809_platform row, the main-link listener the gateway logs in to, and the branch socket. */
    static class Plat implements Closeable {
        final String id;
        final int center, code;
        /**
         * The encryption constant. 0 means frames are sent unencrypted.
         */
        final long m;
        final ServerSocket server;
        final T809PlatformParam param;
        Socket main, branch;
        /**
         * Message serial, incremented before every send.
         */
        int sn;

        /**
         * n gives id i5-n, center 1330000 + n, verify code 13300 + n and listening port 16150 +
         * OFF + n.
         */
        Plat(int n, long m) throws IOException {
            this.m = m;
            id = "i5-" + n;
            center = 1330000 + n;
            code = 13300 + n;
            // Deletes any row with this id so the insert below never meets an existing one.
            jdbc().update("DELETE FROM t809_platform WHERE id = ?", id);
            // main_client 0 in the row: no other gateway on this database dials the test's port; switched on in memory
            jdbc().update("INSERT INTO t809_platform (id, ip, port, ip_branch, center_id, user_name, password, m, ia, ic, "
                    + "authorize_code1, main_client) VALUES (?, '127.0.0.1', ?, '127.0.0.1', ?, '1330', 'i5pw', ?, ?, ?, ?, 0)",
                    id, 16150 + OFF + n, center, m, 2 * m, 3 * m, AUTH);
            // Listens before addPlatform so the gateway's main-link dial can be accepted. accept
            // waits at most 10 s.
            server = new ServerSocket(16150 + OFF + n);
            server.setSoTimeout(10000);
            // The row as the DAO reads it. mainClient is set to 1 only in the copy sent over the
            // web link.
            T809PlatformParam row = bean(T809SettingDao.class).getPlatFromAll().stream().filter(x -> x.getId().equals(id)).findFirst().get();
            row.setMainClient(1);
            web("addPlatform", JSON.toJSONString(row)); // the web platform adds it, and its main link starts
            // Waits until the gateway has registered the platform, so param is its live object,
            // which close() later changes.
            await(true, () -> manager.getPlatformParamByMainIp("127.0.0.1", center) != null);
            param = manager.getPlatformParamByMainIp("127.0.0.1", center);
        }

        String row() {
            return jdbc().queryForObject("SELECT CONCAT(main_status, ':', verify_code, ':', branch_status) FROM t809_platform"
                    + " WHERE id = ?", String.class, id);
        }

        /** Accepts the gateway's main link, reads its 0x1001 and answers 0x1002. */
        Frame login(int result) throws IOException {
            main = server.accept();
            main.setSoTimeout(8000);
            Frame f = read(main, 0x1001, -1);
            // 0x1002 body: the result byte, then the 4-byte verify code.
            send(main, 0x1002, ByteBuffer.allocate(5).put((byte) result).putInt(code).array());
            return f;
        }

        int verify(int c) throws IOException {
            // The branch socket is opened once and reused by later verify, down and send calls.
            if (branch == null) {
                branch = new Socket("127.0.0.1", port("t809.port"));
                branch.setSoTimeout(5000);
            }
            send(branch, 0x9001, ByteBuffer.allocate(4).putInt(c).array());
            return read(branch, 0x9002, -1).body[0];
        }

        /** A down request on the branch link: vehicle head (none for 0x9300), data type, length, data. */
        void down(int type, String data) throws IOException {
            // K and X become 64-byte zero-padded authorize codes.
            byte[] d = hex(data.replace("K", code(AUTH)).replace("X", code("i5wrong")));
            // The 28 bytes cover plate, color, type and length. b.position() keeps only what was
            // actually written, so 0x9300 types send 6 + data bytes.
            ByteBuffer b = ByteBuffer.allocate(28 + d.length);
            if ((type & 0xff00) != 0x9300) {
                b.put(Arrays.copyOf(PLATE.getBytes(), 21)).put((byte) 2);
            }
            b.putShort((short) type).putInt(d.length).put(d);
            // Sent with the group id, for example 0x9500 for data type 0x9502.
            send(branch, type & 0xff00, Arrays.copyOf(b.array(), b.position()));
        }

        void send(Socket s, int msgId, byte[] body) throws IOException {
            // A fixed key when encrypting. The flag at byte 17 and the key at byte 18 tell the
            // gateway how to decrypt.
            long key = m == 0 ? 0 : 0x5b5d5e5aL;
            // Header fields: total length 26 + body (22 header, 2 CRC, 2 flags), serial, message
            // id, center, version 1.0.0, encrypt flag and key. The body is cloned, so encryption
            // leaves the caller's array unchanged.
            ByteBuffer b = ByteBuffer.allocate(22 + body.length).putInt(26 + body.length).putInt(++sn).putShort((short) msgId)
                    .putInt(center).put(new byte[] {1, 0, 0}).put((byte) (m == 0 ? 0 : 1)).putInt((int) key)
                    .put(m == 0 ? body : crypt(key, body.clone()));
            s.getOutputStream().write(t809Frame(Arrays.copyOf(b.array(), 22 + body.length)));
        }

        /** The next frame with this message id (and data type, if not -1), CRC and length checked, decrypted. */
        Frame read(Socket s, int msgId, int type) throws IOException {
            while (true) {
                byte[] a = readT809(s.getInputStream());
                ByteBuffer h = ByteBuffer.wrap(a);
                // a holds header, body and CRC, and the length field is two more than that because
                // it also counts the flags.
                assertEquals(a.length + 2, h.getInt(0));
                // The CRC covers everything before the last two bytes.
                assertEquals(CRCUtil.crc16(Arrays.copyOf(a, a.length - 2)), h.getShort(a.length - 2) & 0xffff);
                assertEquals(center, h.getInt(10));
                byte[] body = Arrays.copyOfRange(a, 22, a.length - 2);
                // Message id at 8, encrypt flag at 17 and key at 18. Encrypted bodies are
                // decrypted with that key.
                Frame f = new Frame(h.getShort(8) & 0xffff, a[17], a[17] == 1 ? crypt(h.getInt(18) & 0xffffffffL, body) : body);
                // Group frames from 0x1200 to 0x1b00 with a low byte of 0 carry a declared data
                // length, which is checked against the body.
                if (f.id >= 0x1200 && f.id <= 0x1b00 && (f.id & 0xff) == 0) {
                    int at = f.id == 0x1300 ? 2 : 24;
                    assertEquals(f.body.length - at - 4, ByteBuffer.wrap(f.body).getInt(at), "declared data length");
                }
                if (f.id == msgId && (type < 0 || f.type() == type)) {
                    return f;
                }
            }
        }

        byte[] crypt(long key, byte[] d) {
            for (int i = 0; i < d.length; i++) {
                // key = IA1 * (key % M1) + IC1, with M1 = m, IA1 = 2m and IC1 = 3m, kept to 32
                // bits. Each byte is XORed with bits 20-27 of the new key, so the same routine
                // both encrypts and decrypts.
                key = ((key % m) * 2 * m + 3 * m) & 0xffffffffL;
                d[i] ^= (byte) (key >> 20);
            }
            return d;
        }

        @Override
        public void close() throws IOException {
            param.setMainClient(0); // no reconnect
            if (branch != null && !branch.isClosed()) {
                branch.close();
                // Waits for branch_status 0 before the main link and the listener are closed.
                await("0", () -> row().substring(row().length() - 1));
            }
            for (Closeable c : new Closeable[] {main, server}) {
                if (c != null) c.close();
            }
            if (manager.getPlatformParamByMainIp("127.0.0.1", center) != null) {
                await(0, param::getMainStatus); // the gateway has let the link go
            }
            jdbc().update("DELETE FROM t809_platform WHERE id = ?", id);
        }
    }

    /**
     * Reads T808 frames from the terminal until one starts with this message id. Earlier frames
     * are dropped.
     */
    static byte[] term(int msgId) throws IOException {
        byte[] m;
        do {
            m = terminal.readT808();
        } while ((ByteBuffer.wrap(m).getShort(0) & 0xffff) != msgId);
        return m;
    }

    /** 0x0200 now, 30.0 N 104.0 E, 60 km/h. */
    static byte[] position(int sn) {
        String now = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
        // Latitude 0x01c9c380 = 30000000 and longitude 0x0632ea00 = 104000000, in 1e-6 degrees.
        // Speed 0x0258 = 600 tenths of km/h.
        return t808Frame(0x0200, SIM, sn, hex("00000000" + "00000002" + "01c9c380" + "0632ea00" + "01f4" + "0258" + "005a" + now));
    }

    static String prop(String key) {
        return context().getEnvironment().getProperty(key);
    }

    static String code(String s) {
        // Zero-padded or cut to exactly 64 bytes.
        return hex(Arrays.copyOf(s.getBytes(), 64));
    }

    static String str(byte[] b, int from, int len) {
        // trim also removes the zero bytes that pad fixed-width fields.
        return new String(b, from, len).trim();
    }

    static String text(MimeMessage m) {
        try {
            // If the mail cannot be read, the result is an empty string, which matches no pattern.
            return m.getSubject() + " " + m.getContent();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Polls every 20 ms for up to 8 s, then asserts once more, so a timeout fails showing the last
     * actual value. equals is called on expected, which must not be null.
     */
    static <T> void await(T expected, Supplier<T> actual) {
        long end = System.currentTimeMillis() + 8000;
        while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertEquals(expected, actual.get());
    }
}
