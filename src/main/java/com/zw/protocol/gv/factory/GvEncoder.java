/*
 * An outbound Netty encoder. It picks an EncoderServer by the command head with every '=' removed,
 * copies that encoder's bytes into the outgoing buffer, then releases the temporary buffer. A head
 * with no entry is logged and produces no bytes.
 */
package com.zw.protocol.gv.factory;

import com.alibaba.fastjson.JSONObject;
import com.zw.protocol.gv.coder.encoder.BackendServerRegisterInformationEncode;
import com.zw.protocol.gv.coder.encoder.BearerSettingInformationEncode;
import com.zw.protocol.gv.coder.encoder.HeartbeatInformationSACKEncode;
import com.zw.protocol.service.gv.EncoderServer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 移位下发: JSON 指令 {"head": …, "parm": {…}} 按 head 选编码器写成设备的文本指令;
 * 编码器把 head 原样写在密码前, 故指令的 head 带 "=", 如 "AT+GTSRI="
 */
public class GvEncoder extends MessageToByteEncoder<JSONObject> {
    private static final Logger LOG = LoggerFactory.getLogger(GvEncoder.class);

    /**
     * Keys carry no '=' so they match the stripped head. These encoder instances are static and
     * shared by every channel.
     */
    private static final Map<String, EncoderServer> ENCODERS = Map.of(
            "AT+GTSRI", new BackendServerRegisterInformationEncode(),
            "AT+GTBSI", new BearerSettingInformationEncode(),
            "+SACK:GTHBD", new HeartbeatInformationSACKEncode());

    @Override
    protected void encode(ChannelHandlerContext ctx, JSONObject msg, ByteBuf out) {
        EncoderServer encoder = ENCODERS.get(msg.getString("head").replace("=", ""));
        if (encoder == null) {
            LOG.error("移位指令暂不支持:" + msg);
            return;
        }
        ByteBuf buf = encoder.onEncode(msg);
        out.writeBytes(buf);
        // Released here because writeBytes has already copied its content into out.
        buf.release();
    }
}
