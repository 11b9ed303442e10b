/*
 * Reads the fixed 22-byte T809 header into msgHead and records whether its length field matches
 * the frame.
 */
package com.zw.protocol.t809.coder.decode;

import com.zw.domain.msg.t809.T809MsgHead;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * T809 消息头解析: 读指针在 0x5b 之后, 缓冲区为转义还原后的整帧
 */
public class T809DeCodeHead {
    // 头标识 + 消息头22字节 + CRC 2字节 + 尾标识
    private static final int MIN_LENGTH = 26;

    @Getter
    private T809MsgHead msgHead = new T809MsgHead();
    private boolean validity;

    public T809DeCodeHead(ByteBuf in) {
        // 25 readable bytes are needed because the 0x5b has already been read; shorter input
        // leaves msgHead unfilled and validity false.
        if (in.readableBytes() < MIN_LENGTH - 1) {
            return;
        }
        // Field widths 4+4+2+4+3+1+4 make up the 22 header bytes; for example, a 10-byte body
        // gives a valid length of 1+22+10+2+1 = 36.
        msgHead.setMsgLength(in.readInt());
        msgHead.setMsgSN(in.readInt());
        msgHead.setMsgID(in.readUnsignedShort());
        msgHead.setMsgGNSSCenterId(in.readInt());
        msgHead.setVersionFlag(in.readMedium());
        msgHead.setEncryptFlag((int) in.readUnsignedByte());
        msgHead.setEncryptKey(in.readUnsignedInt());
        // 数据长度为整帧长度
        validity = msgHead.getMsgLength() == in.writerIndex();
    }

    public boolean isValidity() {
        return validity;
    }
}
