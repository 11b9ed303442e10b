/*
 * Handles one framed KKS packet per call. It reads the length and protocol number, decodes the
 * body with the matching decoder, answers login and heartbeat packets, binds the channel on login
 * and pushes each decoded result to Web clients. Unknown protocol numbers are logged and are
 * neither answered nor pushed.
 */
package com.zw.protocol.kks.coder.factory;

import com.zw.domain.msg.kks.KKSLogin;
import com.zw.handle.DeviceManager;
import com.zw.protocol.kks.coder.decode.DeAlarm;
import com.zw.protocol.kks.coder.decode.DeGps;
import com.zw.protocol.kks.coder.decode.DeHeart;
import com.zw.protocol.kks.coder.decode.DeLBSMsg;
import com.zw.protocol.kks.coder.decode.DeLogin;
import com.zw.protocol.server.ProtocolDeviceHandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KKS 报文: 按协议号解码, 登录与心跳应答, 登录时按终端号绑定, 结果推送 Web
 */
public class KksServerHandler extends ProtocolDeviceHandler {
    private static final Logger LOG = LoggerFactory.getLogger(KksServerHandler.class);

    public KksServerHandler(DeviceManager deviceManager) {
        super(deviceManager, "kks");
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) throws Exception {
        // Offsets follow the frame layout: length at 2, protocol at 3, body from 4, serial at len
        // - 1 and checksum at len + 1.
        int len = frame.getUnsignedByte(2);
        int proto = frame.getUnsignedByte(3);
        // 信息内容加序列号: 解码器按读完后余下的字节数判断可选字段
        ByteBuf body = frame.slice(4, len - 3);
        Object data;
        switch (proto) {
            case 0x01:
                KKSLogin login = new DeLogin().decode(body);
                // Binding happens before push so that push can attach deviceId and deviceNumber
                // for this login.
                bind(ctx.channel(), login.getDeviceNumber());
                data = login;
                break;
            case 0x13:
                data = new DeHeart().decode(body);
                break;
            case 0x12:
            case 0x22:
                data = new DeGps().decode(body);
                break;
            case 0x16:
            case 0x26:
                data = new DeAlarm().decode(body);
                break;
            case 0x28:
                // 0x28 的时间为 UTC, 非 0 即加 8 小时
                data = new DeLBSMsg().decode(body, proto);
                break;
            default:
                LOG.info("KKS未处理的协议号:{}", proto);
                return;
        }
        if (proto == 0x01 || proto == 0x13) {
            ctx.writeAndFlush(reply(proto, frame.getUnsignedShort(len - 1)));
        }
        push(ctx.channel(), proto, data);
    }

    /** 应答: 7878 05 协议号 序列号 校验 0d0a, 校验为长度至序列号的 CRC-ITU */
    private static ByteBuf reply(int proto, int serial) {
        // The reply is 10 bytes: start, length 5, protocol number, two-byte serial, checksum, end.
        ByteBuf b = Unpooled.buffer(10).writeShort(0x7878).writeByte(5).writeByte(proto).writeShort(serial);
        int crc = 0xffff;
        // The checksum covers indices 2 to 5 (length, protocol number, serial) with a
        // bit-reflected CRC seeded at 0xffff. writeShort keeps the low 16 bits of the complement.
        for (int i = 2; i < 6; i++) {
            crc ^= b.getUnsignedByte(i);
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return b.writeShort(~crc).writeShort(0x0d0a);
    }
}
