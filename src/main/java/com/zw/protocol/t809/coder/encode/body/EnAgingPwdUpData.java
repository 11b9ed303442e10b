/*
 * Builds the password report body from the JSON fields, padding the three text fields to fixed
 * widths.
 */
package com.zw.protocol.t809.coder.encode.body;

import com.zw.domain.msg.t809.T809Message;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 0x1700 时效口令上报: 子业务类型(2, 默认0x1701) 长度(4) 平台唯一编码(11) 时效口令1(64) 时效口令2(64)
 */
public class EnAgingPwdUpData extends T809EnCodeMsg {

    public EnAgingPwdUpData(T809Message t809Message, T809Manager t809Manager) {
        super(t809Message, t809Manager);
    }

    @Override
    public ByteBuf toBody() {
        // 145 bytes: a 2-byte sub-type, a 4-byte length and 139 bytes of data.
        ByteBuf buf = Unpooled.buffer(145);
        buf.writeShort(body.containsKey("dataType") ? body.getIntValue("dataType") : 0x1701);
        // The fixed length is 11 + 64 + 64 = 139, matching the three fields below.
        buf.writeInt(139);
        buf.writeBytes(gbk(body, "platformId", 11));
        buf.writeBytes(gbk(body, "authorizeCode1", 64));
        buf.writeBytes(gbk(body, "authorizeCode2", 64));
        return buf;
    }
}
