/*
 * Encodes downlink T808 bodies whose layout is fixed by message ID. The body is first converted to
 * the expected domain type by as(), so callers may pass either that type or a JSON object with
 * matching property names. getBuf writes fields in protocol order into a new buffer. Strings go
 * through CoderUtil.GBKStringToBytes, with lenString adding a length byte, and time strings go
 * through stringToBcd. An unrecognised message ID yields an empty buffer rather than an error.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zw.domain.msg.t808.body.CallBack;
import com.zw.domain.msg.t808.body.MediaStorage;
import com.zw.domain.msg.t808.body.MultimediaAck_11;
import com.zw.domain.msg.t808.body.Photograph;
import com.zw.domain.msg.t808.body.PlantGeAck;
import com.zw.domain.msg.t808.body.RegisterAck;
import com.zw.domain.msg.t808.body.ReissueSubpackage;
import com.zw.domain.msg.t808.video.FileUploadControl;
import com.zw.domain.msg.t808.video.RealTranmission;
import com.zw.domain.msg.t808.video.RealTranmissionControl;
import com.zw.domain.msg.t808.video.RemotePlayback;
import com.zw.domain.msg.t808.video.RemotePlaybackControl;
import com.zw.domain.msg.t808.video.VideoResources;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;
import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 定长字段的下行消息体编码，按消息ID写出
 */
public class EnT808Body extends T808EnCodeBody {

    private final int msgId;
    private final Object body;

    public EnT808Body(int msgId, Object body) {
        this.msgId = msgId;
        this.body = body;
    }

    /**
     * 网页下发的消息体是 JSONObject，经 JSON 转成对应类型
     */
    public static <T> T as(Object body, Class<T> type) {
        // Objects already of the target type are returned as they are. Anything else, such as a
        // JSONObject, is serialized to a JSON string and parsed back into the type, so keys
        // without a matching property are not carried over.
        return type.isInstance(body) ? type.cast(body) : JSON.parseObject(JSON.toJSONString(body), type);
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf b = Unpooled.buffer();
        switch (msgId) {
            case 0x8001: {
                PlantGeAck ack = as(body, PlantGeAck.class);
                // General reply: the serial number and ID of the answered message as WORDs, then a
                // one-byte result.
                b.writeShort(ack.getMsgSNACK()).writeShort(ack.getMsgIDACK()).writeByte(ack.getRegRet());
                break;
            }
            case 0x8003: {
                ReissueSubpackage rs = as(body, ReissueSubpackage.class);
                // The count byte comes from getSum, not from the list length, so the caller must
                // keep the two consistent.
                b.writeShort(rs.getInitialMsgSN()).writeByte(rs.getSum());
                shorts(b, rs.getReissueIDs());
                break;
            }
            case 0x8100: {
                RegisterAck ack = as(body, RegisterAck.class);
                b.writeShort(ack.getMsgSNACK()).writeByte(ack.getResult());
                // 鉴权码只在注册成功时下发
                if (ack.getResult() == 0) {
                    b.writeBytes(CoderUtil.GBKStringToBytes(ack.getAuthCode(), 2013));
                }
                break;
            }
            case 0x8400: {
                CallBack cb = as(body, CallBack.class);
                b.writeByte(cb.getSign()).writeBytes(CoderUtil.GBKStringToBytes(cb.getMobile(), 2013));
                break;
            }
            case 0x8800: {
                MultimediaAck_11 ack = as(body, MultimediaAck_11.class);
                // The media ID as a DWORD, then the count byte and the package IDs to resend.
                b.writeInt(ack.getID()).writeByte(ack.getSum());
                shorts(b, ack.getReissueIDs());
                break;
            }
            case 0x8801: {
                Photograph p = as(body, Photograph.class);
                // The channel byte, then command and interval as WORDs, a save flag, then
                // resolution and five image settings of one byte each.
                b.writeByte(p.getWayID()).writeShort(p.getCommand()).writeShort(p.getTime()).writeByte(p.getSaveSign())
                        .writeByte(p.getDistinguishability()).writeByte(p.getQuality()).writeByte(p.getLuminance())
                        .writeByte(p.getContrast()).writeByte(p.getSaturability()).writeByte(p.getChroma());
                break;
            }
            case 0x9101: {
                RealTranmission rt = as(body, RealTranmission.class);
                // The server address has a length prefix and is followed by the TCP and UDP ports
                // as WORDs and three single-byte settings.
                lenString(b, rt.getServerIp());
                b.writeShort(rt.getTcpPort()).writeShort(rt.getUdpPort()).writeByte(rt.getChannelNum())
                        .writeByte(rt.getType()).writeByte(rt.getStreamType());
                break;
            }
            case 0x9102: {
                RealTranmissionControl c = as(body, RealTranmissionControl.class);
                b.writeByte(c.getChannelNum()).writeByte(c.getControl()).writeByte(c.getCloseVideoType())
                        .writeByte(c.getChangeStreamType());
                break;
            }
            case 0x9201: {
                RemotePlayback rp = as(body, RemotePlayback.class);
                lenString(b, rp.getServerIp());
                // Start and end times are written as whatever bytes stringToBcd returns, so their
                // width depends on the strings passed in.
                b.writeShort(rp.getTcpPort()).writeShort(rp.getUdpPort()).writeByte(rp.getChannelNum())
                        .writeByte(rp.getVideoType()).writeByte(rp.getStreamType()).writeByte(rp.getStorageType())
                        .writeByte(rp.getRemoteMode()).writeByte(rp.getForwardOrRewind())
                        .writeBytes(CoderUtil.stringToBcd(rp.getStartTime()))
                        .writeBytes(CoderUtil.stringToBcd(rp.getEndTime()));
                break;
            }
            case 0x9202: {
                RemotePlaybackControl c = as(body, RemotePlaybackControl.class);
                b.writeByte(c.getChannelNum()).writeByte(c.getRemote()).writeByte(c.getForwardOrRewind())
                        .writeBytes(CoderUtil.stringToBcd(c.getDragPlaybackTime()));
                break;
            }
            case 0x9205: {
                VideoResources vr = as(body, VideoResources.class);
                // The 64-bit alarm flags take 8 bytes through writeLong.
                b.writeByte(vr.getChannelNum()).writeBytes(CoderUtil.stringToBcd(vr.getStartTime()))
                        .writeBytes(CoderUtil.stringToBcd(vr.getEndTime())).writeLong(vr.getAlarm())
                        .writeByte(vr.getVideoType()).writeByte(vr.getStreamType()).writeByte(vr.getStorageType());
                break;
            }
            case 0x9206: {
                MediaStorage ms = as(body, MediaStorage.class);
                // Address, user name, password and path each carry their own length byte; the port
                // WORD sits between the address and the user name.
                lenString(b, ms.getFtpUrl());
                b.writeShort(ms.getPort());
                lenString(b, ms.getUserName());
                lenString(b, ms.getPwd());
                lenString(b, ms.getFilePath());
                b.writeByte(ms.getChannelNumber()).writeBytes(CoderUtil.stringToBcd(ms.getStartTime()))
                        .writeBytes(CoderUtil.stringToBcd(ms.getEndTime())).writeLong(ms.getAlarm())
                        .writeByte(ms.getMediaType()).writeByte(ms.getBitstream()).writeByte(ms.getStorageAddress())
                        .writeByte(ms.getDuty());
                break;
            }
            case 0x9207: {
                FileUploadControl c = as(body, FileUploadControl.class);
                // Serial number as a WORD, then a control byte.
                b.writeShort(c.getMsgSn()).writeByte(c.getControl());
                break;
            }
            // Unknown IDs fall through with nothing written, so the caller gets an empty body.
            default:
                break;
        }
        return b;
    }

    // 长度字节 + GBK 字符串
    private static void lenString(ByteBuf b, String s) {
        // writeByte keeps only the low 8 bits of the length, so the length field covers strings of
        // up to 255 bytes.
        byte[] bytes = CoderUtil.GBKStringToBytes(s, 2013);
        b.writeByte(bytes.length).writeBytes(bytes);
    }

    // 包序号列表，每项 WORD
    private static void shorts(ByteBuf b, JSONArray ids) {
        // A null list writes no IDs at all, while the count byte written separately stays as
        // given.
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                b.writeShort(ids.getIntValue(i));
            }
        }
    }
}
