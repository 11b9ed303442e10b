/*
 * Checks the encoding rules the gateway's codecs share, using Netty EmbeddedChannel so that no
 * socket is involved. The T808 encoder and decoder, given the started application's managers, must
 * escape and unescape 0x7e and 0x7d, compute or verify the check code and write the mobile as BCD.
 * The T809 decoder must unescape its frame and drop one with a bad CRC. The CRC helper and the
 * GCJ-02 shift are compared with fixed values.
 */
package com.zw.protocol;

import static com.zw.TestSupport.bean;
import static com.zw.TestSupport.hex;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.T808MsgHead;
import com.zw.domain.msg.t808.body.Authentication;
import com.zw.domain.msg.t808.body.PlantGeAck;
import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.domain.msg.t809.body.LoginAck;
import com.zw.handle.DeviceManager;
import com.zw.handle.RegisterManager;
import com.zw.handle.t808.SubPackageDataManager;
import com.zw.handle.t808.T808ForwardedClientManager;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t808.coder.factory.T808Decoder;
import com.zw.protocol.t808.coder.factory.T808Encoder;
import com.zw.protocol.t809.coder.factory.T809DataDecoder;
import com.zw.protocol.util.CRCUtil;
import com.zw.protocol.util.GpsDataTranslate;
import com.zw.TestSupport;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.jupiter.api.Test;

/** The rules every codec rests on: BCD, 808 escaping and check code, 809 escaping and CRC16, GCJ-02. */
class CodecRulesTest {

    private static byte[] bytes(ByteBuf buf) {
        // Copies the readable bytes and releases the buffer, since outbound buffers taken from an
        // EmbeddedChannel belong to the reader.
        byte[] b = new byte[buf.readableBytes()];
        buf.readBytes(b);
        buf.release();
        return b;
    }

    @Test
    void t808FramesAreEscapedWithCheckCodeAndBcdMobile() {
        DeviceManager deviceManager = bean(DeviceManager.class);
        EmbeddedChannel out = new EmbeddedChannel(new T808Encoder(2013, deviceManager));
        T808Message msg = new T808Message();
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(0x8001);
        head.setMobile("13800138000");
        // Serial 0x7e7d and answered serial 0x7d7e put both the flag and the escape byte into head
        // and body, so the output matches only if both are escaped.
        head.setMsgSN(0x7e7d);
        msg.setMsgHead(head);
        PlantGeAck ack = new PlantGeAck();
        ack.setMsgSNACK(0x7d7e);
        ack.setMsgIDACK(0x0102);
        ack.setRegRet(0);
        msg.setMsgBody(ack);
        out.writeOutbound(msg);
        // The expected body is 7d7e (answered serial), 0102 (answered id) and 00 (result).
        assertEquals(hex(TestSupport.t808Frame(0x8001, "13800138000", 0x7e7d, hex("7d7e010200"))),
                hex(bytes(out.readOutbound())));

        EmbeddedChannel in = new EmbeddedChannel(new T808Decoder(deviceManager, bean(RegisterManager.class), 0, 2013)
                .setT808ForwardedClientManager(bean(T808ForwardedClientManager.class))
                .setSubPackageDataManager(bean(SubPackageDataManager.class)));
        // '~' is 0x7e and '}' is 0x7d, so the auth code comes back intact only if the decoder
        // undoes the escaping.
        byte[] good = TestSupport.t808Frame(0x0102, "13800138000", 1, "a~b}c".getBytes());
        byte[] bad = good.clone();
        // Flips one bit of the byte before the closing flag so that the check fails.
        bad[bad.length - 2] ^= 1;
        in.writeInbound(Unpooled.wrappedBuffer(bad));
        assertNull(in.readInbound(), "a wrong check code is dropped");
        in.writeInbound(Unpooled.wrappedBuffer(good));
        T808Message decoded = in.readInbound();
        assertEquals("13800138000", decoded.getMsgHead().getMobile());
        assertEquals("a~b}c", ((Authentication) decoded.getMsgBody()).getAuthCode());
    }

    /** 0x1002 login ack on the main link: result 0, verify code 0x5a5b5d5e, every byte escaped. */
    @Test
    void t809FramesAreUnescapedAndCrcChecked() {
        T809PlatformParam param = new T809PlatformParam();
        param.setId("crc-test");
        param.setIp("embedded");
        param.setIpBranch("");
        param.setCenterId(7001);
        param.setMainClient(0);
        param.setMainStatus(0);
        param.setBranchStatus(0);
        // Registers the platform whose center id 7001 appears in the frame below.
        bean(T809Manager.class).putT809PlatformParam(param);

        // Length 0x1f = 31. That is 22 head bytes (length, serial, id 1002, center 0x1b59 = 7001,
        // version, encrypt flag, key), 5 body bytes, and the two flags with the 2-byte CRC.
        byte[] good = TestSupport.t809Frame(hex("0000001f" + "00000001" + "1002" + "00001b59" + "010000" + "00" + "00000000"
                + "00" + "5a5b5d5e"));

        EmbeddedChannel in = new EmbeddedChannel(new T809DataDecoder(bean(T809Manager.class), 1));
        byte[] bad = good.clone();
        bad[bad.length - 2] ^= 1;
        in.writeInbound(Unpooled.wrappedBuffer(bad));
        // The same frame with a damaged CRC yields no message at all.
        assertNull(in.readInbound(), "a wrong CRC is dropped");
        in.writeInbound(Unpooled.wrappedBuffer(good));
        T809Message msg = in.readInbound();
        assertEquals(0x1002, msg.getMsgHead().getMsgID());
        LoginAck ack = (LoginAck) msg.getMsgBody();
        assertEquals(0, ack.getResult());
        assertEquals(0x5a5b5d5e, ack.getVerifyCode().intValue());
    }

    @Test
    void crc16IsCrcCcitt() {
        // 0x29b1 is the standard CRC-16/CCITT check value for the ASCII string 123456789.
        assertEquals(0x29b1, CRCUtil.crc16("123456789".getBytes()));
    }

    @Test
    void gcj02ShiftsInsideChinaOnly() {
        // A Beijing point moves by about 0.0015 degrees of latitude and 0.006 of longitude, while
        // a point in Paris, outside China, comes back unchanged.
        double[] beijing = GpsDataTranslate.transform(39.915, 116.404);
        assertEquals(39.91640428150164, beijing[0], 1e-9);
        assertEquals(116.41024449916938, beijing[1], 1e-9);
        assertArrayEquals(new double[] {48.8566, 2.3522}, GpsDataTranslate.transform(48.8566, 2.3522));
    }
}
