/*
 * Base for message-body decoders. The default decode returns null, and subclasses reuse the
 * six-byte time reader.
 */
package com.zw.common;

import io.netty.buffer.ByteBuf;

/**
 * KKS、TH 消息体解码基类
 */
public abstract class DeCoder {

    /** 解码消息体，子类按协议实现 */
    public Object decode(ByteBuf in) throws Exception {
        return null;
    }

    /** 6 字节时间（年月日时分秒各 1 字节）转 yyMMddHHmmss */
    protected String getTime_6(ByteBuf in) {
        StringBuilder sb = new StringBuilder(12);
        for (int i = 0; i < 6; i++) {
            // Each byte prints as two decimal digits, e.g. bytes 24,1,5,8,30,0 give 240105083000.
            sb.append(String.format("%02d", in.readUnsignedByte()));
        }
        return sb.toString();
    }
}
