/*
 * Decodes a T808 uplink body in the constructor. end fixes where this body stops, and read
 * dispatches on the message ID, reading fields in order from the current position. Variable-length
 * tails are sized with rest, and version chooses between the 2011 layouts and the later ones.
 * Position blocks are parsed on a slice, after which the parent buffer is skipped past them.
 * Unhandled message IDs give a null body.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t808.T808MsgBody;
import com.zw.domain.msg.t808.body.Authentication;
import com.zw.domain.msg.t808.body.BatchGpsInfo;
import com.zw.domain.msg.t808.body.DeviceGeAck;
import com.zw.domain.msg.t808.body.DriverRecordUpload_13;
import com.zw.domain.msg.t808.body.EAWB;
import com.zw.domain.msg.t808.body.GpsInfoAck;
import com.zw.domain.msg.t808.body.MultimediaData;
import com.zw.domain.msg.t808.body.Register;
import com.zw.domain.msg.t808.body.T808DriverInfo;
import com.zw.domain.msg.t808.body.T808GpsInfo;
import com.zw.domain.msg.t808.video.VideoAttribute;
import com.zw.domain.msg.t808.video.VideoResources;
import com.zw.domain.msg.t808.video.VideoResourcesList;
import com.zw.protocol.t808.coder.decode.DeCodeBody;
import com.zw.protocol.util.CoderUtil;
import com.zw.protocol.util.ConstantUtil;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 上行消息体解码，按消息ID读取；位置信息交给 DeT808GpsInfo。
 */
public class DeT808Body extends DeCodeBody {

    private final int version;
    // 消息体在 in 中的结束位置
    private final int end;
    private final T808MsgBody body;

    public DeT808Body(int msgID, ByteBuf in, int bodySize, int version) {
        this.version = version;
        // Must be fixed before any field is read, because rest compares the moving reader index
        // against it. For example, readerIndex 0 and bodySize 40 give end 40.
        this.end = in.readerIndex() + bodySize;
        this.body = read(msgID, in);
    }

    @Override
    public T808MsgBody getBody() {
        return body;
    }

    private T808MsgBody read(int msgID, ByteBuf in) {
        switch (msgID) {
            case 0x0001: {
                DeviceGeAck ack = new DeviceGeAck();
                // General reply: the answered serial number, the answered message ID, then the
                // result.
                ack.setMsgSNACK(CoderUtil.getShort(in));
                ack.setAnswerIDACK(CoderUtil.getShort(in));
                ack.setResult(CoderUtil.getByte(in));
                return ack;
            }
            case 0x1206: { // 文件上传完成通知
                DeviceGeAck ack = new DeviceGeAck();
                // Reuses DeviceGeAck, but answerIDACK is left unset because this body carries no
                // message ID.
                ack.setMsgSNACK(CoderUtil.getShort(in));
                ack.setResult(CoderUtil.getByte(in));
                return ack;
            }
            case 0x0100:
                return register(in);
            case 0x0102: {
                Authentication auth = new Authentication();
                // Everything left in the body is the auth code text.
                auth.setAuthCode(str(in, rest(in)));
                return auth;
            }
            case 0x0200:
                return gps(in, rest(in));
            case 0x0201: {
                GpsInfoAck ack = new GpsInfoAck();
                ack.setMsgSNACK(CoderUtil.getShort(in));
                // After the reply serial number, everything left is position data. If getShort
                // consumed 2 bytes of a 30-byte body, rest gives 28.
                ack.setGpsInfo(gps(in, rest(in)));
                return ack;
            }
            case 0x0700: {
                DriverRecordUpload_13 record = new DriverRecordUpload_13();
                // The 2011 layout has no reply serial number, so the command word comes first.
                if (version != 2011) {
                    record.setMsgSNACK(CoderUtil.getShort(in));
                }
                record.setCw(CoderUtil.getByte(in));
                record.setDatas(bytes(in, rest(in)));
                return record;
            }
            case 0x0701: {
                EAWB eawb = new EAWB();
                eawb.setLen(CoderUtil.getInt(in));
                // This data length is read from the body itself rather than from rest.
                eawb.setData(bytes(in, eawb.getLen().intValue()));
                return eawb;
            }
            case 0x0702:
                return driverInfo(in);
            case 0x0704:
                return batch(in);
            case 0x0801:
                return multimedia(in);
            case 0x1003:
                return videoAttribute(in);
            case 0x1205:
                return resources(in);
            default:
                return null;
        }
    }

    /**
     * Fixed-width text fields, with the plate text taking whatever remains of the body.
     */
    private Register register(ByteBuf in) {
        Register r = new Register();
        r.setProvinceId(CoderUtil.getShort(in));
        r.setCityId(CoderUtil.getShort(in));
        r.setManufacturerId(str(in, 5));
        // 终端型号 2011 为 8 字节，2013 为 20 字节
        r.setDeviceType(str(in, version == 2011 ? 8 : 20));
        r.setDeviceImei(str(in, 7));
        r.setPlateColor(CoderUtil.getByte(in));
        r.setPlateLicense(str(in, rest(in)));
        return r;
    }

    /**
     * For versions after 2011 the body starts with status and time, and stops early unless the
     * status is 1 and the IC result is 0. The name and issuer fields are each prefixed by a length
     * byte. The certificate field is 40 bytes in 2011 and 20 bytes later.
     */
    private T808DriverInfo driverInfo(ByteBuf in) {
        T808DriverInfo d = new T808DriverInfo();
        if (version != 2011) {
            // 2013：状态、时间，插卡且读卡成功才有后续字段
            d.setStatus(CoderUtil.getByte(in));
            d.setTime(CoderUtil.getBCDString(in, 6));
            if (d.getStatus() != 1) {
                return d;
            }
            d.setIcResult(CoderUtil.getByte(in));
            if (d.getIcResult() != 0) {
                return d;
            }
        }
        d.setDriverName(str(in, CoderUtil.getByte(in)));
        if (version == 2011) {
            in.skipBytes(20); // 身份证编码
        }
        d.setCertificationID(str(in, version == 2011 ? 40 : 20));
        d.setCAName(str(in, CoderUtil.getByte(in)));
        if (version != 2011) {
            d.setValidity(CoderUtil.getBCDString(in, 4));
        }
        return d;
    }

    private BatchGpsInfo batch(ByteBuf in) {
        BatchGpsInfo batch = new BatchGpsInfo();
        // Each item carries its own length before its position data, and gps consumes exactly that
        // many bytes, so the next item starts aligned. A count of 0 gives an empty list.
        batch.setCount(CoderUtil.getShort(in));
        batch.setType(CoderUtil.getByte(in));
        JSONArray list = new JSONArray();
        for (int i = 0; i < batch.getCount(); i++) {
            int len = CoderUtil.getShort(in);
            JSONObject item = new JSONObject();
            item.put("body", gps(in, len));
            list.add(item);
        }
        batch.setGpsInfos(list);
        return batch;
    }

    private MultimediaData multimedia(ByteBuf in) {
        MultimediaData m = new MultimediaData();
        m.setID(CoderUtil.getInt(in));
        m.setType(CoderUtil.getByte(in));
        m.setFormatCode(CoderUtil.getByte(in));
        m.setEventCode(CoderUtil.getByte(in));
        m.setWayID(CoderUtil.getByte(in));
        // 2013 起带 28 字节位置基本信息
        if (version != 2011) {
            m.setGpsInfo(gps(in, 28));
        }
        // The media bytes run to the end of the body, after the optional 28-byte position block.
        m.setData(bytes(in, rest(in)));
        return m;
    }

    private VideoAttribute videoAttribute(ByteBuf in) {
        VideoAttribute a = new VideoAttribute();
        a.setAudioCodeType(CoderUtil.getByte(in));
        a.setAudioChannels(CoderUtil.getByte(in));
        a.setAudioSamplingRate(CoderUtil.getByte(in));
        a.setAudioSamplingDigit(CoderUtil.getByte(in));
        a.setAudioFrameLength(CoderUtil.getShort(in));
        a.setAudioOutput(CoderUtil.getByte(in));
        a.setVideoCodeType(CoderUtil.getByte(in));
        a.setMaxAudioChannels(CoderUtil.getByte(in));
        a.setMaxVideoChannels(CoderUtil.getByte(in));
        return a;
    }

    private VideoResourcesList resources(ByteBuf in) {
        VideoResourcesList list = new VideoResourcesList();
        list.setMsgSNACK(CoderUtil.getShort(in));
        // Each entry is a channel, two 6-byte BCD times, 8 bytes of alarm flags, three type bytes
        // and a file size. The loop runs as many times as the count read from the body.
        list.setResourceCount(CoderUtil.getInt(in).intValue());
        List<VideoResources> items = new ArrayList<>();
        for (int i = 0; i < list.getResourceCount(); i++) {
            VideoResources vr = new VideoResources();
            vr.setChannelNum(CoderUtil.getByte(in));
            vr.setStartTime(CoderUtil.getBCDString(in, 6));
            vr.setEndTime(CoderUtil.getBCDString(in, 6));
            vr.setAlarm(in.readLong());
            vr.setVideoType(CoderUtil.getByte(in));
            vr.setStreamType(CoderUtil.getByte(in));
            vr.setStorageType(CoderUtil.getByte(in));
            vr.setFileSize(CoderUtil.getInt(in));
            items.add(vr);
        }
        list.setResourcesList(items);
        return list;
    }

    /** 位置信息，读 len 字节 */
    private T808GpsInfo gps(ByteBuf in, int len) {
        // The slice shares bytes from the current reader index but has its own indices, so the
        // nested decoder cannot move in. skipBytes then advances by exactly len, however much that
        // decoder read.
        T808GpsInfo info = (T808GpsInfo) new DeT808GpsInfo(in.slice(), len, version).getBody();
        in.skipBytes(len);
        return info;
    }

    private int rest(ByteBuf in) {
        // Bytes of this body still unread; this is 0 once the reader reaches end.
        return end - in.readerIndex();
    }

    private static byte[] bytes(ByteBuf in, int n) {
        byte[] b = new byte[n];
        // readBytes throws if fewer than n bytes are readable.
        in.readBytes(b);
        return b;
    }

    // GBK 字符串，去掉补位的 0 和空格
    private static String str(ByteBuf in, int n) {
        // readCharSequence consumes exactly n bytes, so removing NULs and trimming never changes
        // how far the reader moves.
        return in.readCharSequence(n, ConstantUtil.T808_STRING_CODE).toString().replace("\0", "").trim();
    }
}
