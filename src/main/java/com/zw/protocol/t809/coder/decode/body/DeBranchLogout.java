/*
 * Reads the slave link logout body, one signed 4-byte verify code, into a BranchLogout.
 */
package com.zw.protocol.t809.coder.decode.body;

import com.zw.domain.msg.t809.body.BranchLogout;
import com.zw.protocol.t809.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 0x9003 从链路注销请求: 校验码(4)
 */
public class DeBranchLogout extends T809DeCodeBody {

    public DeBranchLogout(ByteBuf in) {
        BranchLogout logout = new BranchLogout();
        logout.setVerifyCode(in.readInt());
        msgBody = logout;
    }
}
