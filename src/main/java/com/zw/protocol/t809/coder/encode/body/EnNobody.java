/*
 * Encodes messages that carry only a header: toBody returns no body.
 */
package com.zw.protocol.t809.coder.encode.body;

import com.zw.domain.msg.t809.T809Message;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;

/**
 * 无消息体的消息(心跳、0x9004、0x9006等)
 */
public class EnNobody extends T809EnCodeMsg {

    public EnNobody(T809Message t809Message, T809Manager t809Manager) {
        super(t809Message, t809Manager);
    }

    @Override
    public ByteBuf toBody() {
        // A frame with no body bytes gets a length field of 26 in toBuf.
        return null;
    }
}
