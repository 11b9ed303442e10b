/*
 * Serializes the header fields into a new buffer. The split-message bit and the two package fields
 * are written only when packageSum is above zero.
 */
package com.zw.protocol.t808.coder.encode;

import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/** 写 T808 消息头，字段与 T808MsgHead 同名 */
@Data
public class T808EnCodeHead {
    private Integer msgID;
    private Integer msgSN;
    private String mobile;
    private int bodySize;
    private Integer packageSum;
    private Integer packageNO;

    public ByteBuf getBuf() {
        boolean sub = packageSum != null && packageSum > 0;
        ByteBuf buf = Unpooled.buffer();
        buf.writeShort(msgID);
        buf.writeShort((bodySize & 0x3FF) | (sub ? 0x2000 : 0));
        // Left-padding to 12 digits yields 6 BCD bytes, so "12345678901" is sent as 012345678901.
        // Only the low 10 bits of bodySize fit in the length field.
        buf.writeBytes(CoderUtil.stringToBcd(StringUtils.leftPad(mobile, 12, '0')));
        buf.writeShort(msgSN);
        if (sub) {
            buf.writeShort(packageSum);
            buf.writeShort(packageNO);
        }
        return buf;
    }
}
