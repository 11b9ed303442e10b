/*
 * Builds the heartbeat acknowledgement text from the request's head, protocolVersion and
 * countNumber, joining them as plain strings.
 */
package com.zw.protocol.gv.coder.encoder;

import com.alibaba.fastjson.JSONObject;
import com.zw.protocol.service.gv.EncoderServer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

/**
 * 心跳应答: +SACK:GTHBD,协议版本,计数$
 */
public class HeartbeatInformationSACKEncode implements EncoderServer {

    @Override
    public ByteBuf onEncode(JSONObject message) {
        JSONObject parm = message.getJSONObject("parm");
        String msg = message.getString("head") + "," + parm.getString("protocolVersion") + ","
                + parm.getString("countNumber") + "$";
        // Returns a fresh unpooled ASCII copy that the caller owns and must release.
        return Unpooled.copiedBuffer(msg, StandardCharsets.US_ASCII);
    }
}
