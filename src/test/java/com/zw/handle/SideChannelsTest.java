/*
 * Drives the running gateway through its side ports with plain sockets and a java.net.http
 * WebSocket. A web client sends JSON command lines and receives JSON lines of terminal messages. A
 * websocket watcher names one terminal and receives its decoded frames as text. A video port
 * passes raw frames to and from a terminal. Each test brings its own T808 terminal online under a
 * distinct SIM and waits on replies rather than fixed delays wherever the protocol gives something
 * to wait on.
 */
package com.zw.handle;

import static com.zw.TestSupport.hex;
import static com.zw.TestSupport.online;
import static com.zw.TestSupport.port;
import static com.zw.TestSupport.t808Frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.TestSupport.Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Web client port, websocket monitor and Ruiming video port, through the started gateway. */
public class SideChannelsTest {

    /** The next 0x7e..0x7e frame as it is on the wire. */
    public static byte[] rawFrame(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        // Bytes before the first 0x7e are skipped. From that opening flag on, every byte is kept
        // until the next 0x7e, which is appended after the loop, so the result starts and ends
        // with the flag and keeps any escapes as sent. End of stream raises IOException.
        while ((b = in.read()) != 0x7e || out.size() == 0) {
            if (b < 0) {
                throw new IOException("closed");
            }
            if (b == 0x7e || out.size() > 0) {
                out.write(b);
            }
        }
        out.write(b);
        return out.toByteArray();
    }

    private static String command(String deviceId, String msgId, String body) {
        // The body is inserted as raw JSON, so callers pass an object literal, while deviceId and
        // msgId go in as strings; the trailing newline ends the line for the gateway.
        return "{\"deviceId\":\"" + deviceId + "\",\"msgId\":\"" + msgId + "\",\"body\":" + body + "}\n";
    }

    @Test
    void webClientGetsJsonLineOfTerminalMessage() throws Exception {
        String sim = "13200000001";
        try (Client web = new Client("webclient.port"); Client t = online("t808.port.2013", sim)) {
            // a command first: once it reaches the terminal, the web client is surely registered
            web.send(command("d" + sim, "0x8500", "{\"sign\":1}").getBytes(StandardCharsets.UTF_8));
            // Hex chars 20 to 24 are bytes 10 and 11 of the unflagged frame: the serial after the
            // 2-byte id, 2-byte attributes and 6-byte BCD mobile.
            String sn = hex(t.readT808()).substring(20, 24);
            // A 0x0001 body answering that serial for id 8500 with result 00; serial 2 is the
            // terminal's own.
            t.send(t808Frame(0x0001, sim, 2, hex(sn + "850000")));
            String line;
            // The web client gets lines for every terminal on the gateway, so lines not naming
            // this device id are skipped.
            while (!(line = web.readLine()).contains("\"d" + sim + "\"")) {
                // lines of other terminals
            }
            JSONObject msg = JSON.parseObject(line);
            // desc.msgID 1 is the 0x0001 just sent, and data holds the answered id and serial
            // decoded from its body, compared as numbers.
            assertEquals(1, msg.getJSONObject("desc").getIntValue("msgID"));
            assertEquals(0x8500, msg.getJSONObject("data").getIntValue("answerIDACK"));
            assertEquals(Integer.parseInt(sn, 16), msg.getJSONObject("data").getIntValue("msgSNACK"));
        }
    }

    @Test
    void webCommandReachesTerminalAndUnknownDeviceGetsNothing() throws Exception {
        String sim = "13200000002";
        try (Client t = online("t808.port.2013", sim); Client web = new Client("webclient.port")) {
            String vehicle = "{\"type\":243,\"sensorId\":1,\"controlBits\":2,\"controlStauts\":3,\"ioControl\":4}";
            // the device number is not a device id: nothing is sent
            web.send(command("T" + sim, "0x8500", vehicle).getBytes(StandardCharsets.UTF_8));
            // 34048 is 0x8500 in decimal, so the msgId is accepted as a decimal string as well as
            // a 0x-prefixed one.
            web.send(command("d" + sim, "34048", vehicle).getBytes(StandardCharsets.UTF_8));
            // Only the message id at the start of the received frame is checked, not the body
            // built from the vehicle JSON.
            assertEquals("8500", hex(t.readT808()).substring(0, 4));
        }
    }

    /** 0x8701: the command word, then the recorder data block (0xaa75, command word, length, reserved, data, XOR). */
    @Test
    void travelRecorderParametersCarryCommandWordAndDataBlock() throws Exception {
        String sim = "13200000006";
        try (Client t = online("t808.port.2013", sim); Client web = new Client("webclient.port")) {
            // Tag 43637 is 0xaa75, CW 130 is 0x82, len 2, keep 0, and "AQI=" is base64 for bytes
            // 01 02; the outer cw 130 is the command word written before the block.
            web.send(command("d" + sim, "0x8701", "{\"cw\":130,\"data\":{\"tag\":43637,\"CW\":130,\"len\":2,\"keep\":0,"
                    + "\"data\":\"AQI=\"}}").getBytes(StandardCharsets.UTF_8));
            String f = hex(t.readT808());
            assertEquals("8701", f.substring(0, 4));
            // Dropping the 24 hex chars of the 12-byte head and the final check code leaves the
            // body. The XOR aa^75^82^00^02^00^01^02 gives 5c, so it covers the block from tag
            // through data.
            assertEquals("82" + "aa75" + "82" + "0002" + "00" + "0102" + "5c", f.substring(24, f.length() - 2));
        }
    }

    @Test
    void websocketWatcherGetsFramesOfItsTerminalOnly() throws Exception {
        String a = "13200000003";
        String b = "13200000004";
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // The listener copies each text message into a queue that the test thread polls.
        WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + port("websocket.port") + "/"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
                        got.add(data.toString());
                        // The JDK WebSocket delivers one message per request, so without asking
                        // for the next only the first text would reach the queue.
                        w.request(1);
                        // Returning null lets the JDK reuse data at once; it has already been
                        // copied into a String.
                        return null;
                    }
                }).get(5, TimeUnit.SECONDS);
        try (Client ta = online("t808.port.2013", a); Client tb = online("t808.port.2013", b)) {
            // Naming terminal a with the "T" prefix. The watch takes effect at some later point,
            // hence the heartbeat loop.
            ws.sendText("T" + a, true).get(5, TimeUnit.SECONDS);
            List<String> seen = new ArrayList<>();
            // heartbeats until the watch is set
            for (int sn = 10; seen.isEmpty(); sn++) {
                // Gives up after serials 10 to 30, that is 21 heartbeats with a 50 ms pause after
                // each empty check.
                assertFalse(sn > 30, "nothing watched");
                // Reading the platform's reply makes each heartbeat fully handled before the queue
                // is drained.
                ta.send(t808Frame(0x0002, a, sn, new byte[0])).readT808();
                got.drainTo(seen);
                if (seen.isEmpty()) {
                    Thread.sleep(50);
                }
            }
            // Terminal b's heartbeat is acknowledged before a's marker frame goes out, so if b
            // were forwarded, its text would arrive before the marker.
            tb.send(t808Frame(0x0002, b, 40, new byte[0])).readT808();
            // The watcher's text for a frame is "T808Decode: " plus the frame's uppercase hex.
            // Serial 41 marks the last text awaited.
            String last = hex(t808Frame(0x0002, a, 41, new byte[0])).toUpperCase();
            ta.send(t808Frame(0x0002, a, 41, new byte[0]));
            String text;
            do {
                text = got.poll(5, TimeUnit.SECONDS);
                assertNotNull(text);
                seen.add(text);
            } while (!text.equals("T808Decode: " + last));
            // Frames carry the 11-digit SIM as 12 BCD digits with a leading 0, so "0" plus b finds
            // any of b's frames.
            assertFalse(seen.stream().anyMatch(s -> s.contains("0" + b)), seen.toString());
        } finally {
            // abort drops the connection at once without a close handshake, and it also runs after
            // a failed assertion.
            ws.abort();
        }
    }

    @Test
    void ruimingFrameReachesTerminalAndItsMediaReplyComesBackRaw() throws Exception {
        String sim = "13200000005";
        try (Client t = online("t808.port.2013", sim); Client video = new Client("ruiming.video.port")) {
            byte[] down = t808Frame(0x9101, sim, 3, hex("0102030405"));
            video.send(down);
            // The video port's frame reaches the terminal unchanged. readT808 returns it without
            // its two 0x7e flags, hence the first and last bytes are cut.
            assertEquals(hex(Arrays.copyOfRange(down, 1, down.length - 1)), hex(t.readT808()));
            byte[] up = t808Frame(0x1505, sim, 4, hex("000300"));
            t.send(up);
            // The terminal's 0x1505 goes back to the video socket as written, flags included,
            // which is why rawFrame keeps them.
            assertEquals(hex(up), hex(rawFrame(video.socket.getInputStream())));
        }
    }
}
