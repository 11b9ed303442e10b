/*
 * Base for T808 body decoders; discardBuf moves the reader past every remaining readable byte.
 */
package com.zw.protocol.t808.coder.decode;

import com.zw.domain.msg.t808.T808MsgBody;

import io.netty.buffer.ByteBuf;

/** T808 消息体解码基类 */
public abstract class DeCodeBody {

    public abstract T808MsgBody getBody();

    /** 丢弃消息体未读完的字节 */
    public void discardBuf(ByteBuf in) {
        in.skipBytes(in.readableBytes());
    }
}
