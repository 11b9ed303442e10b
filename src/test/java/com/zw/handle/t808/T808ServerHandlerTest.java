/*
 * Acts as a 2013 terminal on the running T808 port over a plain socket and compares each platform
 * reply as the hex of its unflagged frame. Terminals are first put into the t808_monitor table
 * through helpers or JDBC, since registration and authentication answers depend on what is stored
 * there. Covers registration results and auth codes, refusal of an unbound channel, two frames in
 * one write, reassembly of a split uplink with a request for its missing part, and splitting of a
 * long downlink.
 */
package com.zw.handle.t808;

import static com.zw.TestSupport.addTerminal;
import static com.zw.TestSupport.hex;
import static com.zw.TestSupport.jdbc;
import static com.zw.TestSupport.online;
import static com.zw.TestSupport.reply;
import static com.zw.TestSupport.t808Frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zw.TestSupport.Client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A 2013 terminal on the started T808 port: registration, authentication, heartbeat, split messages. */
class T808ServerHandlerTest {
    private static final String PORT = "t808.port.2013";

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** 2013 0x0100 body: province, city, maker(5), model(20), terminal id(7), plate colour, plate. */
    private static byte[] registerBody() {
        // Province 002c and city 0300 take 2 bytes each. Maker and terminal id are exactly 5 and 7
        // ASCII bytes, and the model is zero-padded to 20. Then come colour 02 and the plate, 43
        // bytes in all.
        return hex("002c0300" + hex(text("I3TST")) + hex(Arrays.copyOf(text("M1"), 20)) + hex(text("T000001")) + "02"
                + hex(text("A12345")));
    }

    @Test
    void registrationAnswersAuthCodeForKnownSimAndFailureForUnknown() throws IOException {
        addTerminal("13100000001", "i3-reg1", "i3auth");
        addTerminal("13100000002", "i3-reg2", null);
        jdbc().update("DELETE FROM t808_monitor WHERE simcard_number = ?", "13100000099");
        try (Client c = new Client(PORT)) {
            c.send(t808Frame(0x0100, "13100000001", 5, registerBody()));
            // Attribute 0009 is the body length: answered serial 0005 (2 bytes), result 00 (1) and
            // the 6-byte i3auth. Platform serial 0000 is the first message to this SIM.
            assertEquals("81000009" + "013100000001" + "0000" + "0005" + "00" + hex(text("i3auth")), reply(c));
            // no code stored: one is made, saved and sent
            c.send(t808Frame(0x0100, "13100000002", 6, registerBody()));
            String answer = reply(c);
            String code = jdbc().queryForObject("SELECT auth_code FROM t808_monitor WHERE simcard_number = ?",
                    String.class, "13100000002");
            // 0x0b is 11 bytes, minus 3 for serial and result, so the generated code is 8
            // characters; the reply must carry exactly the one stored.
            assertEquals("8100000b" + "013100000002" + "0000" + "0006" + "00" + hex(text(code)), answer);
            // 4: terminal not in the database, no auth code
            c.send(t808Frame(0x0100, "13100000099", 7, registerBody()));
            // With no code the body is only serial and result, 3 bytes, and result 04 marks a SIM
            // absent from the table.
            assertEquals("81000003" + "013100000099" + "0000" + "0007" + "04", reply(c));
        }
    }

    @Test
    void authenticationBindsOnRightCodeAndWrongCodeLeavesChannelRefused() throws IOException {
        // Brings the SIM online once and closes that connection, so the terminal is known while
        // the next connection starts unbound.
        online(PORT, "13100000003").close();
        try (Client c = new Client(PORT)) {
            c.send(t808Frame(0x0102, "13100000003", 2, text("wrong")));
            // The 0x8001 body: answered serial 0002, answered id 0102 and result 01 for the wrong
            // code.
            assertEquals("80010005" + "013100000003" + "0000" + "0002010201", reply(c));
            // the channel was never bound: any other message closes it
            c.send(t808Frame(0x0002, "13100000003", 3, new byte[0]));
            // readT808 throws because the gateway closes the socket instead of answering the
            // heartbeat.
            assertThrows(IOException.class, c::readT808);
        }
    }

    @Test
    void heartbeatGetsGeneralAckEvenInTheSameWriteAsAuthentication() throws IOException {
        addTerminal("13100000004", "i3-13100000004", "i3code");
        try (Client c = new Client(PORT)) {
            // both frames in one TCP write: the second is decoded after the first has bound the channel
            ByteArrayOutputStream two = new ByteArrayOutputStream();
            two.writeBytes(t808Frame(0x0102, "13100000004", 1, text("i3code")));
            // Serial 0x7e equals the frame flag, so this frame also needs escaping; the ack shows
            // it answered as 007e.
            two.writeBytes(t808Frame(0x0002, "13100000004", 0x7e, new byte[0]));
            c.send(two.toByteArray());
            assertEquals("80010005" + "013100000004" + "0000" + "0001010200", reply(c));
            // The platform serial moves from 0000 to 0001 for this SIM between the two acks.
            assertEquals("80010005" + "013100000004" + "0001" + "007e000200", reply(c));
        }
    }

    /** One part of a split message (split flag, package sum and number after the serial). */
    private static byte[] part(String sim, int sn, int no, byte[] body) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Id 0801, then attributes with the split bit 0x2000 or-ed with this part's body length.
        // Then the 11-digit SIM padded to 12 BCD digits, the serial, total 0003 and this part's
        // number.
        raw.writeBytes(hex(String.format("0801%04x0%s%04x0003%04x", 0x2000 | body.length, sim, sn, no)));
        raw.writeBytes(body);
        return t808Frame(raw.toByteArray());
    }

    @Test
    void splitUplinkIsJoinedAndMissingPartAsked() throws IOException {
        String sim = "13100000005";
        // 0x0801 multimedia: id 7, image, jpeg, event 0, channel 1, 28-byte position, 4 data bytes
        byte[] body = hex("00000007" + "00000001" + "00000000" + "00000002" + "0269fb20" + "06edd590" + "0000"
                + "0000" + "0000" + "240101080000" + "ffd8ffd9");
        // The body above is 40 bytes: id 4, type/format/event/channel 4, position 28 and data 4.
        // The parts take 14, 14 and 12 of them.
        try (Client c = online(PORT, sim)) {
            // part 1 (serial 10) is lost; 2 and 3 arrive with serials 11 and 12
            c.send(part(sim, 11, 2, Arrays.copyOfRange(body, 14, 28)));
            // Each part is acknowledged as it arrives, here serial 0x000b of id 0801.
            assertEquals("80010005" + "0" + sim + "0001" + "000b080100", reply(c));
            // The request follows the last part. The lost part's serial is worked back from part 2
            // with serial 11, giving 11 - 1 = 0x000a, then count 01 and number 0001. Its head
            // carries 000c, the triggering part's serial.
            c.send(part(sim, 12, 3, Arrays.copyOfRange(body, 28, 40)));
            // 0x8003: first part's serial, count, missing numbers
            assertEquals("80030005" + "0" + sim + "000c" + "000a" + "01" + "0001", reply(c));
            // The ack after the 0x8003 gets platform serial 0002, so the request did not use up a
            // platform serial.
            assertEquals("80010005" + "0" + sim + "0002" + "000c080100", reply(c));
            // the resent part completes the message: 0x8800 for multimedia id 7, then the ack
            c.send(part(sim, 13, 1, Arrays.copyOfRange(body, 0, 14)));
            // 0x8800 answers multimedia id 00000007 with count 00 and is sent before the
            // completing part's own ack.
            assertEquals("88000005" + "0" + sim + "0003" + "0000000700", reply(c));
            assertEquals("80010005" + "0" + sim + "0004" + "000d080100", reply(c));
        }
    }

    @Test
    void downlinkBodyOf1000BytesOrMoreLeavesInParts() throws IOException {
        String sim = "13100000006";
        byte[] data = new byte[1200];
        Arrays.fill(data, (byte) 0x31);
        try (Client c = online(PORT, sim); Client web = new Client("webclient.port")) {
            // a web command: 0x8900 pass-through of type 0x0b, body given as JSON (data in base64)
            web.send(text("{\"deviceId\":\"d" + sim + "\",\"msgId\":" + 0x8900 + ",\"body\":{\"type\":11,\"data\":\""
                    + java.util.Base64.getEncoder().encodeToString(data) + "\"}}\n"));
            // msgId went in as the number 35136 (0x8900), not a string, and the data was base64.
            String one = reply(c);
            String two = reply(c);
            // 1201 bytes: part 1 of 2 holds 1000 (type byte + 999 data), part 2 the last 201
            assertEquals("890023e8" + "0" + sim + one.substring(20, 24) + "00020001" + "0b" + "31".repeat(999), one);
            // Part 1's serial is read from its reply rather than assumed. Attribute 0x23e8 is
            // 0x2000 + 1000 and 0x20c9 is 0x2000 + 201. Only part 1 starts with type byte 0b, and
            // part 2 takes the next serial.
            int sn = Integer.parseInt(one.substring(20, 24), 16) + 1;
            assertEquals("890020c9" + "0" + sim + String.format("%04x", sn) + "00020002" + "31".repeat(201), two);
        }
    }
}
