/*
 * Starts one gateway Spring context per test JVM and gives tests raw TCP peers plus builders and
 * readers for JT/T 808 and 809 frames. context() copies application.properties into system
 * properties with ports shifted, and only then creates the context, so beans, port() and every
 * Client see the moved ports. t808Frame and t809Frame add the check value and escaping. reply,
 * readT808 and readT809 undo that escaping, so tests can compare plain hex.
 */
package com.zw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import com.zw.protocol.util.CRCUtil;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Test support: one gateway context per test JVM, started as Application starts it. Every port in
 * application.properties (16xxx) is moved by -Dtest.portOffset so that parallel runs do not collide.
 */
public final class TestSupport {
    private static AnnotationConfigApplicationContext context;

    private TestSupport() {
    }

    /**
     * Synchronized, so test classes running in parallel in one JVM start the context only once.
     */
    public static synchronized AnnotationConfigApplicationContext context() {
        if (context == null) {
            int offset = Integer.getInteger("test.portOffset", 0);
            Properties props = new Properties();
            try (InputStream in = TestSupport.class.getResourceAsStream("/application.properties")) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (String key : props.stringPropertyNames()) {
                String value = props.getProperty(key);
                // Matches whole five-digit tokens from 16000 to 16999: with offset 100,
                // "16001,16002" becomes "16101,16102", while "160001" or "116001" stay unchanged.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b16\\d{3}\\b").matcher(value);
                StringBuffer moved = new StringBuffer();
                while (m.find()) {
                    m.appendReplacement(moved, String.valueOf(Integer.parseInt(m.group()) + offset));
                }
                m.appendTail(moved);
                // A key already given as a system property is left alone, so an explicit -D
                // setting wins over the shifted file value.
                if (System.getProperty(key) == null) {
                    System.setProperty(key, moved.toString());
                }
            }
            // Created only after the loop, so the moved values are already system properties when
            // the context starts.
            context = new AnnotationConfigApplicationContext(Application.class);
        }
        return context;
    }

    public static <T> T bean(Class<T> type) {
        return context().getBean(type);
    }

    public static int port(String key) {
        // Reads through the context's environment, so it returns the shifted port, and it starts
        // the context if that has not happened yet.
        return Integer.parseInt(context().getEnvironment().getProperty(key));
    }

    public static JdbcTemplate jdbc() {
        return bean(JdbcTemplate.class);
    }

    /** A monitor with its 2013 terminal, as an operator adds it. */
    public static void addTerminal(String sim, String monitorName, String authCode) {
        // Deleting by SIM or by name first means repeated calls leave a single row for that SIM.
        jdbc().update("DELETE FROM t808_monitor WHERE simcard_number = ? OR monitor_name = ?", sim, monitorName);
        // The IDs derive from the SIM: monitor "m"+sim, device "d"+sim and device number "T"+sim,
        // with device type 2013, plate colour 2 and monitor type 0.
        jdbc().update("INSERT INTO t808_monitor (monitor_id, monitor_name, plate_color, monitor_type, device_id, "
                + "device_number, simcard_number, device_type, auth_code) VALUES (?, ?, 2, 0, ?, ?, ?, 2013, ?)",
                "m" + sim, monitorName, "d" + sim, "T" + sim, sim, authCode);
    }

    /** A registered terminal (monitor VSIM, auth code ASIM) authenticated on this port; its 0x8001 (serial 0, result 0) read. */
    public static Client online(String portKey, String sim) throws IOException {
        addTerminal(sim, "V" + sim, "A" + sim);
        Client t = new Client(portKey);
        // Sends 0x0102 with serial 1 and the auth code "A"+sim as its ASCII body.
        t.send(t808Frame(0x0102, sim, 1, ("A" + sim).getBytes(StandardCharsets.US_ASCII)));
        // The expected 0x8001 reads as ID 8001, attribute 0005 (a 5-byte body), the SIM
        // zero-padded to 12 digits ("123" becomes 000000000123), serial 0000, then the body 0001
        // (answered serial), 0102 (answered ID) and 00 (result).
        assertEquals("80010005" + String.format("%12s", sim).replace(' ', '0') + "0000" + "0001010200", reply(t));
        return t;
    }

    /** Next JT/T 808 frame from the gateway: head and body in hex (check code verified and dropped). */
    public static String reply(Client c) throws IOException {
        byte[] f = c.readT808();
        byte x = 0;
        for (byte b : f) {
            // The XOR over all bytes, check code included, is 0 exactly when the check code equals
            // the XOR of the rest.
            x ^= b;
        }
        assertEquals(0, x, "check code");
        // Drops the check byte, so callers compare head and body only.
        return hex(Arrays.copyOf(f, f.length - 1));
    }

    /** A JT/T 808 frame: head (2013 layout, 12-digit BCD mobile), body, XOR check code, escaped, 0x7e flags. */
    public static byte[] t808Frame(int msgId, String mobile, int sn, byte[] body) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps the low 8 bits, so each pair of writes puts a 16-bit
        // field high byte first.
        raw.write(msgId >> 8);
        raw.write(msgId);
        // The attribute word holds only the body length, with no subpackage or encryption bits.
        raw.write(body.length >> 8);
        raw.write(body.length);
        // Padding to 12 digits and reading them as hex pairs gives the 6-byte BCD mobile number.
        raw.writeBytes(hex(String.format("%12s", mobile).replace(' ', '0')));
        raw.write(sn >> 8);
        raw.write(sn);
        raw.writeBytes(body);
        return t808Frame(raw.toByteArray());
    }

    /** Head and body with the XOR check code appended, escaped, between 0x7e flags. */
    public static byte[] t808Frame(byte[] headAndBody) {
        // The check code is computed over the unescaped bytes, and escaping comes after.
        byte check = 0;
        for (byte b : headAndBody) {
            check ^= b;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7e);
        // The extra pass at i == length escapes the check byte too: 0x7e becomes 7d 02, and 0x7d
        // becomes 7d 01.
        for (int i = 0; i <= headAndBody.length; i++) {
            byte b = i < headAndBody.length ? headAndBody[i] : check;
            if (b == 0x7e || b == 0x7d) {
                out.write(0x7d);
                out.write(b == 0x7e ? 2 : 1);
            } else {
                out.write(b);
            }
        }
        out.write(0x7e);
        return out.toByteArray();
    }

    /** JT/T 809 head and body with the CRC16 appended, 0x5a/0x5b/0x5d/0x5e escaped, between 0x5b and 0x5d. */
    public static byte[] t809Frame(byte[] headAndBody) {
        // The CRC covers the unescaped head and body and is appended high byte first.
        int crc = CRCUtil.crc16(headAndBody);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x5b);
        for (int i = 0; i < headAndBody.length + 2; i++) {
            // At i == length the high CRC byte is taken; at length+1 the (byte) cast keeps the low
            // byte.
            byte b = i < headAndBody.length ? headAndBody[i] : (byte) (i == headAndBody.length ? crc >> 8 : crc);
            if (b == 0x5a || b == 0x5b || b == 0x5d || b == 0x5e) {
                // 0x5a and 0x5b are escaped with 0x5a, 0x5d and 0x5e with 0x5e; the second byte is
                // 1 for the flag values and 2 for the escape bytes themselves, so 0x5b becomes 5a
                // 01 and 0x5e becomes 5e 02.
                out.write(b < 0x5c ? 0x5a : 0x5e);
                out.write(b == 0x5b || b == 0x5d ? 1 : 2);
            } else {
                out.write(b);
            }
        }
        out.write(0x5d);
        return out.toByteArray();
    }

    /** Next JT/T 809 frame, unescaped, without the 0x5b/0x5d flags (head, body and CRC). */
    public static byte[] readT809(InputStream in) throws IOException {
        int b;
        // Bytes before the start flag are discarded.
        while ((b = in.read()) != 0x5b) {
            if (b < 0) {
                throw new EOFException("809 link closed");
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((b = in.read()) != 0x5d) {
            if (b < 0) {
                throw new EOFException("809 link closed");
            }
            // 5a 01 gives 0x5b and 5e 01 gives 0x5d, while any other follower keeps the escape
            // byte itself; the two CRC bytes stay at the end of the result.
            out.write(b == 0x5a || b == 0x5e ? (in.read() == 1 ? (b == 0x5a ? 0x5b : 0x5d) : b) : b);
        }
        return out.toByteArray();
    }

    public static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Reads two characters per byte; an odd trailing character is ignored, and non-hex
            // text throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %x on a Byte prints the unsigned two-digit form, so (byte) 0x80 gives "80".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A TCP peer of the gateway: a terminal, a web client, a platform. */
    public static class Client implements Closeable {
        public final Socket socket;

        public Client(String portKey) throws IOException {
            // Calling port here starts the shared context if it is not yet running.
            socket = new Socket("127.0.0.1", port(portKey));
            // Each blocking read waits at most 5 seconds and then fails with
            // SocketTimeoutException.
            socket.setSoTimeout(5000);
        }

        public Client send(byte[] bytes) throws IOException {
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
            // Returns this, so a send can be chained with a read.
            return this;
        }

        /** Next JT/T 808 frame, unescaped, without the 0x7e flags (head, body and check code). */
        public byte[] readT808() throws IOException {
            InputStream in = socket.getInputStream();
            int b;
            // Skips anything before the first flag; the end of the stream throws.
            while ((b = in.read()) != 0x7e) {
                if (b < 0) {
                    throw new IOException("closed");
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 0x7e seen while nothing has been collected is skipped, so back-to-back flags (the
            // end of one frame and the start of the next) never yield an empty frame.
            while ((b = in.read()) != 0x7e || out.size() == 0) {
                if (b < 0) {
                    throw new IOException("closed");
                }
                if (b == 0x7e) {
                    continue;
                }
                // 7d 01 becomes 0x7d, and any other follower is taken as 7d 02 and becomes 0x7e.
                out.write(b == 0x7d ? (in.read() == 1 ? 0x7d : 0x7e) : b);
            }
            return out.toByteArray();
        }

        /** Next line of text (web-client JSON lines, GV text). */
        public String readLine() throws IOException {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != '\n') {
                if (b < 0) {
                    throw new IOException("closed");
                }
                out.write(b);
            }
            // trim also strips the '\r' of CRLF line endings.
            return out.toString("UTF-8").trim();
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
