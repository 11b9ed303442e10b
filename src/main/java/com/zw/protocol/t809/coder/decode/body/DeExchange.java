/*
 * Parses the platform interaction body into a MainVehicleInfo: it reads the sub-type and the
 * declared length and, for the four check and message request types, their fields into a JSON data
 * map.
 */
package com.zw.protocol.t809.coder.decode.body;

import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.protocol.t809.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 0x9300 平台间交互消息: 子业务类型(2) 后续长度(4) 子业务数据
 */
public class DeExchange extends T809DeCodeBody {

    public DeExchange(ByteBuf in) {
        MainVehicleInfo info = new MainVehicleInfo();
        info.setDataType(in.readUnsignedShort());
        info.setDataLength(in.readInt());
        JSONObject data = new JSONObject();
        switch (info.getDataType()) {
            case 0x9301: // 平台查岗请求
            case 0x9302: // 下发平台间报文请求
            case 0x9305: // 企业查岗请求
            case 0x9306: // 下发企业报文请求
                // 对象类型(1) 对象ID(0x9301/0x9302 为12, 企业为18) 信息ID(4) 信息长度(4) 信息内容
                data.put("objectType", (int) in.readUnsignedByte());
                // Types below 0x9305 (0x9301 and 0x9302) use a 12-byte object ID; 0x9305 and
                // 0x9306 use an 18-byte one.
                data.put("objectId", readString(in, info.getDataType() < 0x9305 ? 12 : 18));
                data.put("infoId", in.readUnsignedInt());
                int len = in.readInt();
                data.put("infoLength", len);
                data.put("infoContent", readString(in, len));
                break;
            // Other types leave data empty and their bytes unread; fields are read directly from
            // in, not limited by dataLength.
            default:
                break;
        }
        info.setData(data);
        msgBody = info;
    }
}
