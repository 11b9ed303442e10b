/*
 * Encodes the platform interaction body: the sub-type and the declared length, then, for the
 * enterprise check and message replies, the fields from the nested data object.
 */
package com.zw.protocol.t809.coder.encode.body;

import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t809.T809Message;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 0x1300 平台间交互消息: 子业务类型(2) 后续长度(4) 子业务数据
 */
public class EnExchange extends T809EnCodeMsg {

    public EnExchange(T809Message t809Message, T809Manager t809Manager) {
        super(t809Message, t809Manager);
    }

    @Override
    public ByteBuf toBody() {
        ByteBuf buf = Unpooled.buffer();
        int dataType = body.getIntValue("dataType");
        buf.writeShort(dataType);
        // dataLength is written as given rather than computed from the bytes that follow, so it
        // must match them.
        buf.writeInt(body.getIntValue("dataLength"));
        JSONObject data = body.getJSONObject("data");
        if (data == null) {
            // Without data, the body is just the 6-byte sub-type and length.
            return buf;
        }
        switch (dataType) {
            case 0x1305: // 企业查岗应答
            case 0x1306: // 企业报文应答
                // 对象类型(1) 应答人(16) 应答人电话(20) 对象ID(18) 信息ID(4)
                buf.writeByte(data.getIntValue("objectType"));
                buf.writeBytes(gbk(data, "dutyman", 16));
                buf.writeBytes(gbk(data, "dutymanTel", 20));
                buf.writeBytes(gbk(data, "objectId", 18));
                buf.writeInt((int) data.getLongValue("infoId"));
                // Both types share 59 bytes of fields. 0x1305 then adds a length and the content,
                // and 0x1306 adds one result byte, for 64 bytes in total.
                if (dataType == 0x1305) {
                    int len = data.getIntValue("infoLength");
                    buf.writeInt(len);
                    buf.writeBytes(gbk(data, "infoContent", len));
                } else {
                    buf.writeByte(data.getIntValue("result"));
                }
                break;
            default:
                break;
        }
        return buf;
    }
}
