/*
 * Gives T809 body parsers a shared msgBody slot, exposed through a getter, and a helper for
 * fixed-width GBK text.
 */
package com.zw.protocol.t809.coder.decode;

import com.zw.domain.msg.t809.T809MsgBody;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

import lombok.Getter;

/**
 * T809 消息体解析基类, 子类在构造时填充 msgBody
 */
public abstract class T809DeCodeBody {
    private static final Charset GBK = Charset.forName("GBK");

    @Getter
    protected T809MsgBody msgBody;

    /**
     * 读定长GBK字符串, 去掉补位的0
     */
    protected static String readString(ByteBuf in, int len) {
        byte[] bytes = new byte[len];
        in.readBytes(bytes);
        // trim removes leading and trailing bytes up to a space, so 0x00 padding disappears; all
        // len bytes are consumed either way.
        return new String(bytes, GBK).trim();
    }
}
