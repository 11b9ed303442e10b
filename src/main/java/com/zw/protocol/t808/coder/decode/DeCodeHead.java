/*
 * Fills the inherited header fields from the buffer's current position during construction.
 * validity then records whether the remaining bytes equal the declared body length plus the
 * checksum byte; for example, a bodySize of 50 needs exactly 51.
 */
package com.zw.protocol.t808.coder.decode;

import com.zw.domain.msg.t808.T808MsgHead;
import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;
import lombok.Getter;

/**
 * 读 T808 消息头：消息 ID、消息体属性（长度、分包）、终端手机号（BCD 6 字节）、流水号、分包项。
 * 读完后丢弃已读字节，消息体从下标 0 开始。
 */
@Getter
public class DeCodeHead extends T808MsgHead {
    private boolean validity;

    public DeCodeHead(ByteBuf in) {
        setMsgID(in.readUnsignedShort());
        int props = in.readUnsignedShort();
        // The low 10 bits give the body length and bit 0x2000 marks a split message. For example,
        // props 0x2032 gives a 50-byte body that is followed by the package count and package
        // number.
        setBodySize(props & 0x3FF);
        // 去掉补位的前导 0
        setMobile(CoderUtil.getBCDString(in, 6).replaceFirst("^0+", ""));
        setMsgSN(in.readUnsignedShort());
        if ((props & 0x2000) != 0) {
            setPackageSum(in.readUnsignedShort());
            setPackageNO(in.readUnsignedShort());
        } else {
            setPackageSum(0);
            setPackageNO(0);
        }
        in.discardReadBytes();
        // 消息体后还有 1 字节校验码
        validity = in.readableBytes() == getBodySize() + 1;
    }
}
