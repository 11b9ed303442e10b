/*
 * Reads the main link login reply, an unsigned result byte followed by a signed 4-byte verify
 * code, into a LoginAck.
 */
package com.zw.protocol.t809.coder.decode.body;

import com.zw.domain.msg.t809.body.LoginAck;
import com.zw.protocol.t809.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 0x1002 主链路登录应答: 结果(1) 校验码(4)
 */
public class DeLoginAck extends T809DeCodeBody {

    public DeLoginAck(ByteBuf in) {
        LoginAck ack = new LoginAck();
        ack.setResult((int) in.readUnsignedByte());
        ack.setVerifyCode(in.readInt());
        msgBody = ack;
    }
}
