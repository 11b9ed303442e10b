/*
 * Encodes the main link logout body from userID and a password padded to 8 bytes.
 */
package com.zw.protocol.t809.coder.encode.body;

import com.zw.domain.msg.t809.T809Message;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.encode.T809EnCodeMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 0x1003 主链路注销请求: 用户名(4) 密码(8)
 */
public class EnMainLogout extends T809EnCodeMsg {

    public EnMainLogout(T809Message t809Message, T809Manager t809Manager) {
        super(t809Message, t809Manager);
    }

    @Override
    public ByteBuf toBody() {
        // 12 = a 4-byte user ID + an 8-byte password.
        ByteBuf buf = Unpooled.buffer(12);
        buf.writeInt(body.getIntValue("userID"));
        buf.writeBytes(gbk(body, "password", 8));
        return buf;
    }
}
