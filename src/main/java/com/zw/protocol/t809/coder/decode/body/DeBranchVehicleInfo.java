/*
 * Parses the vehicle messages sent down by the superior platform into a MainVehicleInfo whose data
 * is a JSONObject. The constructor reads the fixed 28-byte prefix, cuts the declared sub-business
 * data out as a slice and passes it to readData, which fills JSON keys by sub-business type;
 * readMedia reads three bytes that several types share. Because readData only sees the slice, no
 * sub-type can read past its declared length into the rest of the frame.
 */
package com.zw.protocol.t809.coder.decode.body;

import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.protocol.t809.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 上级平台下发的车辆类消息(0x9200/0x9400/0x9500/0x9600/0x9800/0x9900/0x9A00/0x9B00):
 * 车牌(21) 颜色(1) 子业务类型(2) 后续长度(4) 子业务数据
 */
public class DeBranchVehicleInfo extends T809DeCodeBody {

    public DeBranchVehicleInfo(ByteBuf in, T809PlatformParam t809PlatformParam, Integer msgID) {
        MainVehicleInfo info = new MainVehicleInfo();
        info.setVehicleNo(readString(in, 21));
        info.setVehicleColor((int) in.readUnsignedByte());
        info.setDataType(in.readUnsignedShort());
        info.setDataLength(in.readInt());
        // The length is clamped to 0..readable. For example, a declared 100 with 40 bytes left
        // gives a 40-byte slice, and a negative value gives an empty slice; in advances by the
        // slice size.
        ByteBuf d = in.readSlice(Math.min(Math.max(info.getDataLength(), 0), in.readableBytes()));
        info.setData(readData(info.getDataType(), d));
        msgBody = info;
    }

    /**
     * Unknown types return an empty object; a slice shorter than a type's layout makes the reads
     * throw.
     */
    private JSONObject readData(int dataType, ByteBuf d) {
        JSONObject data = new JSONObject();
        switch (dataType) {
            case 0x9207: // 申请交换指定车辆定位信息应答
                data.put("result", (int) d.readUnsignedByte());
                break;
            case 0x9401: // 报警督办请求
                data.put("warnSrc", (int) d.readUnsignedByte());
                data.put("warnType", d.readUnsignedShort());
                data.put("warnTime", d.readLong());
                data.put("supervisionId", d.readUnsignedInt());
                break;
            case 0x9402: // 报警预警
            case 0x9403: // 实时交换报警信息
                data.put("warnSrc", (int) d.readUnsignedByte());
                data.put("warnType", d.readUnsignedShort());
                data.put("warnTime", d.readLong());
                int warnLength = d.readInt();
                data.put("warnLength", warnLength);
                // The declared warnLength sets how many content bytes are read.
                data.put("warnContent", readString(d, warnLength));
                break;
            case 0x9501: // 车辆单向监听请求
                data.put("monitorTel", readString(d, 20));
                break;
            case 0x9502: // 车辆拍照请求
                data.put("lensId", (int) d.readUnsignedByte());
                data.put("size", (int) d.readUnsignedByte());
                break;
            case 0x9503: // 下发车辆报文请求
                data.put("msgSequence", d.readUnsignedInt());
                data.put("msgPriority", (int) d.readUnsignedByte());
                int len = d.readInt();
                data.put("msgLength", len);
                data.put("msgContent", readString(d, len));
                break;
            case 0x9504: // 上报车辆行驶记录请求, 2019版带起止时间
                data.put("commandType", (int) d.readUnsignedByte());
                // Times are read only when 16 more bytes remain, so both the short layout and the
                // longer layout parse.
                if (d.readableBytes() >= 16) {
                    data.put("beginTime", d.readLong());
                    data.put("endTime", d.readLong());
                }
                break;
            case 0x9801: // 实时音视频请求
                data.put("channelId", (int) d.readUnsignedByte());
                data.put("avitemType", (int) d.readUnsignedByte());
                // A 64-byte authorize code, with its padding trimmed.
                data.put("authorizeCode", readString(d, 64));
                break;
            case 0x9802: // 主动请求停止实时音视频传输
                data.put("channelId", (int) d.readUnsignedByte());
                data.put("avitemType", (int) d.readUnsignedByte());
                break;
            case 0x9902: // 查询音视频资源目录
                data.put("channelId", (int) d.readUnsignedByte());
                data.put("startTime", d.readLong());
                data.put("endTime", d.readLong());
                data.put("alarm", d.readLong());
                // The order differs per type: here the three media bytes come after the alarm
                // field, while 0x9A01 reads them right after the channel.
                readMedia(d, data);
                data.put("authorizeCode", readString(d, 64));
                break;
            case 0x9A01: // 远程录像回放请求
                data.put("channelId", (int) d.readUnsignedByte());
                readMedia(d, data);
                // Keys are kept exactly as spelled here; renaming one changes the JSON produced.
                data.put("playBackStartTine", d.readLong());
                data.put("playBackEndTine", d.readLong());
                data.put("authorizeCode", readString(d, 64));
                break;
            case 0x9A02: // 远程录像回放控制
                data.put("controlType", (int) d.readUnsignedByte());
                data.put("fastTime", (int) d.readUnsignedByte());
                data.put("dateTime", d.readLong());
                break;
            case 0x9B01: // 远程录像下载请求
                data.put("channelId", (int) d.readUnsignedByte());
                data.put("startTine", d.readLong());
                data.put("endTine", d.readLong());
                data.put("alarmType", d.readLong());
                readMedia(d, data);
                // An unsigned 4-byte size, stored as a long.
                data.put("fileSize", d.readUnsignedInt());
                data.put("authorizeCode", readString(d, 64));
                break;
            case 0x9B03: // 远程录像下载控制
                data.put("sessionId", d.readUnsignedShort());
                data.put("type", (int) d.readUnsignedByte());
                break;
            default:
                break;
        }
        return data;
    }

    // 音视频类型、码流类型、存储器类型
    private void readMedia(ByteBuf d, JSONObject data) {
        // Called in the middle of a layout, so the caller must already have read every field that
        // comes before these three bytes.
        data.put("avitemType", (int) d.readUnsignedByte());
        data.put("streamType", (int) d.readUnsignedByte());
        data.put("memType", (int) d.readUnsignedByte());
    }
}
