/*
 * Encodes the position-count notice from the JSON body: the count, the start time and the end
 * time.
 */
package com.zw.protocol.t809.coder.encode.body;

import com.zw.domain.msg.t809.T809Message;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 0x1101 发送定位信息数量通知: 数量(4) 开始时间(8) 结束时间(8)
 */
public class EnTotalSendBreak extends T809EnCodeMsg {

    public EnTotalSendBreak(T809Message t809Message, T809Manager t809Manager) {
        super(t809Message, t809Manager);
    }

    @Override
    public ByteBuf toBody() {
        // 20 = 4 + 8 + 8.
        ByteBuf buf = Unpooled.buffer(20);
        // The count is read as a long, and its low 32 bits are written to the unsigned 4-byte
        // field.
        buf.writeInt((int) body.getLongValue("dynamicInfoTotal"));
        buf.writeLong(body.getLongValue("startTime"));
        buf.writeLong(body.getLongValue("endTime"));
        return buf;
    }
}
