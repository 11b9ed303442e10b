/*
 * Parses the slave link disconnect notice into a MainBreak that holds a single error code.
 */
package com.zw.protocol.t809.coder.decode.body;

import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.domain.msg.t809.body.MainBreak;
import com.zw.protocol.t809.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 0x9007 从链路断开通知: 错误代码(1)
 */
public class DeBranchDisconnectInformBreak extends T809DeCodeBody {

    public DeBranchDisconnectInformBreak(ByteBuf in, T809PlatformParam t809PlatformParam) {
        MainBreak inform = new MainBreak();
        // The unsigned read keeps codes 0 to 255 positive.
        inform.setErrorCode((int) in.readUnsignedByte());
        msgBody = inform;
    }
}
