/*
 * Reads the slave link connect request body, a signed 4-byte verify code, into a BranchConnectReq.
 */
package com.zw.protocol.t809.coder.decode.body;

import com.zw.domain.msg.t809.body.BranchConnectReq;
import com.zw.protocol.t809.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 0x9001 从链路连接请求: 校验码(4)
 */
public class DeBranchConnection extends T809DeCodeBody {

    public DeBranchConnection(ByteBuf in) {
        BranchConnectReq req = new BranchConnectReq();
        req.setVerifyCode(in.readInt());
        msgBody = req;
    }
}
