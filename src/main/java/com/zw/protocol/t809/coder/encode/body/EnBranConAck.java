/*
 * Encodes the slave link connect reply as one byte taken from the result key.
 */
package com.zw.protocol.t809.coder.encode.body;

import com.zw.domain.msg.t809.T809Message;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 0x9002 从链路连接应答: 结果(1)
 */
public class EnBranConAck extends T809EnCodeMsg {

    public EnBranConAck(T809Message t809Message, T809Manager t809Manager) {
        super(t809Message, t809Manager);
    }

    @Override
    public ByteBuf toBody() {
        // A missing result writes 0; values above 255 keep only their low 8 bits.
        return Unpooled.buffer(1).writeByte(body.getIntValue("result"));
    }
}
