/*
 * Checks downlink T808 encoders by pushing one message through a Netty EmbeddedChannel that holds
 * T808Encoder, then comparing the bytes it writes. Each case gives a protocol version, a message
 * id, a body class, JSON that fastjson binds into that class, and the expected body hex. The head
 * is fixed (mobile 13100000009, serial 1). After the escaping is undone and the flags and check
 * code are removed, the frame must be exactly id, length, BCD mobile and serial, followed by the
 * body.
 */
package com.zw.protocol.t808.coder.factory;

import static com.zw.TestSupport.bean;
import static com.zw.TestSupport.hex;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.zw.domain.msg.t808.F3.PenetrateDown_13;
import com.zw.domain.msg.t808.F3.T9208MediaStorage;
import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.T808MsgBody;
import com.zw.domain.msg.t808.T808MsgHead;
import com.zw.domain.msg.t808.body.SetRectangleArea_13;
import com.zw.domain.msg.t808.body.TravelRecordCM;
import com.zw.domain.msg.t808.body.VehicleController;
import com.zw.handle.DeviceManager;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The first commit's downlink encoders, as T808Encoder registers them: body bytes from the protocol layout. */
class T808EncoderTest {

    /**
     * Arguments are version, message id, body class, JSON for the body, and expected body hex.
     */
    static Stream<Arguments> bodies() {
        // Shared by the 2013 and 2011 cases of 0x8700, which differ only in version and so in the
        // body written.
        String travel = "{cw:8,beginTime:1,endTime:2,data:{tag:43637,cW:8,len:0,keep:0}}";
        // Corner coordinates scale by 1e6, so 40.5 becomes 40500000 = 0x0269fb20. The 0x8700 check
        // byte is the XOR of aa, 75, 08, 00, 00, 00: aa^75 = df, then ^08 = d7.
        return Stream.of(
                // 0x8500: control sign only; type 0xf3: type, sensor, length 6, bits, status, IO, time (none: ffff)
                Arguments.of(2013, 0x8500, VehicleController.class, "{sign:1}", "01"),
                Arguments.of(2013, 0x8500, VehicleController.class,
                        "{type:243,sensorId:1,controlBits:2,controlStauts:1,ioControl:258}", "f3010602010102ffff"),
                // 0x8602: set, count; id, property, corners (1e-6 degrees), start/end BCD, max speed, duration
                Arguments.of(2013, 0x8602, SetRectangleArea_13.class, "{setParam:1,areaSum:1,areaParams:[{rectangleAreaId:5,"
                        + "rectangleAreaProperty:3,leftTopLatitude:40.5,leftTopLongitude:116.25,rightBottomLatitude:39.75,"
                        + "rightBottomLongitude:116.5,startTime:'240101080000',endTime:'240101180000',maxSpeed:80,"
                        + "overSpeedLastTime:10}]}",
                        "0101" + "00000005" + "0003" + "0269fb20" + "06edd590" + "025e8970" + "06f1a620" + "240101080000"
                                + "240101180000" + "0050" + "0a"),
                // 0x8700: command word, then the recorder block (aa75, cw, length, spare, XOR) or, on 2011, the times
                Arguments.of(2013, 0x8700, TravelRecordCM.class, travel, "08" + "aa75" + "08" + "0000" + "00" + "d7"),
                Arguments.of(2011, 0x8700, TravelRecordCM.class, travel, "08" + "0000000000000001" + "0000000000000002"),
                // 0x8900: type, then count and items by type, or the raw data
                Arguments.of(2013, 0x8900, PenetrateDown_13.class, "{type:246,sum:1,sensorDatas:[{sensorID:65,sensorSum:2,"
                        + "demarcates:[{height:10,surplus:20},{height:30,surplus:40}]}]}",
                        "f6" + "01" + "41" + "02" + "0000000a" + "00000014" + "0000001e" + "00000028"),
                Arguments.of(2013, 0x8900, PenetrateDown_13.class, "{type:243,sum:1,sensorDatas:[{sensorID:160,dataLen:8,"
                        + "vehicleTypeId:3,uploadTime:30}]}", "f3" + "01" + "a0" + "08" + "00000003" + "0000001e"),
                Arguments.of(2013, 0x8900, PenetrateDown_13.class, "{type:245,sum:1,sensorDatas:[{sensorID:65,dataLen:8,"
                        + "peripheralAddress:1,baudRate:3,evenOddCheck:0,keep:0}]}",
                        "f5" + "01" + "41" + "08" + "0001" + "0003" + "0000" + "0000"),
                Arguments.of(2013, 0x8900, PenetrateDown_13.class, "{type:250,sum:1,sensorDatas:[{peripheralID:65,"
                        + "peripheralMsgLen:8,pollingTime:10,dataMsgLen:16}]}", "fa" + "01" + "41" + "08" + "0a" + "10"),
                Arguments.of(2013, 0x8900, PenetrateDown_13.class, "{type:11,data:'AQID'}", "0b" + "010203"),
                // 0x9208: ftp address, port, user, password, path (length-prefixed), count, then per media:
                // SIM (BCD 6), alarm id, time (BCD 6), type, channel, spare
                Arguments.of(2013, 0x9208, T9208MediaStorage.class, "{ftpUrl:'1.2.3.4',port:21,userName:'u',pwd:'p',"
                        + "filePath:'/a',mediaCount:1,medias:[{simcardNumber:'13100000001',alarmIdent:1,"
                        + "time:'240101080000',multiType:0,serialNumber:1,reserve:0}]}",
                        "07312e322e332e34" + "0015" + "0175" + "0170" + "022f61" + "01" + "013100000001" + "0001"
                                + "240101080000" + "00" + "01" + "00"));
    }

    /**
     * Each case is named by its version, its id in hex and its expected body.
     */
    @ParameterizedTest(name = "{0} 0x{1}: {4}")
    @MethodSource("bodies")
    void encoderWritesProtocolLayout(int version, int msgId, Class<? extends T808MsgBody> type, String json, String body) {
        // A new channel and encoder for each case. The version argument selects the layout, as the
        // two 0x8700 cases with different bodies show.
        EmbeddedChannel ch = new EmbeddedChannel(new T808Encoder(version, bean(DeviceManager.class)));
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(msgId);
        head.setMobile("13100000009");
        head.setMsgSN(1);
        T808Message msg = new T808Message();
        msg.setMsgHead(head);
        // fastjson maps the JSON onto the concrete body class, so the JSON keys have to match that
        // class's property names.
        msg.setMsgBody(JSON.parseObject(json, type));
        // Runs the encoder synchronously, so readOutbound returns the single encoded ByteBuf
        // straight away.
        ch.writeOutbound(msg);
        ByteBuf out = ch.readOutbound();
        // unescape between the 0x7e flags, drop the check code
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Starts after the opening 0x7e and stops before the closing one.
        for (int i = 1; i < out.readableBytes() - 1; i++) {
            byte b = out.getByte(i);
            // 7d 01 becomes 7d and any other 7d pair becomes 7e. ++i consumes the second byte of
            // the pair.
            raw.write(b == 0x7d ? (out.getByte(++i) == 1 ? 0x7d : 0x7e) : b);
        }
        // Released here because the test took the buffer out of the channel and owns it.
        out.release();
        String frame = hex(raw.toByteArray());
        // Expected header: the id, the body length as the attribute word, mobile 13100000009
        // padded to 12 BCD digits, and serial 0001. The last hex byte, the check code, is cut off
        // before comparing.
        assertEquals(String.format("%04x%04x0131000000090001", msgId, body.length() / 2) + body,
                frame.substring(0, frame.length() - 2));
    }
}
