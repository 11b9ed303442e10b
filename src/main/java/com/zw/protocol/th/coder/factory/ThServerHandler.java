/*
 * Routes each TH frame by its first byte: frames starting with '*' go to the text decoder and
 * become a ThLogin, and all other frames go to the injected binary decoder and become a
 * ThLocation. The first result that carries an imei binds the channel to that device. Every
 * decoded result is then pushed to Web under the text command word or the configured layout name.
 */
package com.zw.protocol.th.coder.factory;

import com.zw.common.DeCoder;
import com.zw.domain.msg.th.body.ThLocation;
import com.zw.domain.msg.th.body.ThLogin;
import com.zw.handle.DeviceManager;
import com.zw.protocol.server.ProtocolDeviceHandler;
import com.zw.protocol.th.coder.decoder.DeVDevice;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

/**
 * TH 报文: 文本帧由 DeVDevice 解码, 二进制位置帧由本端口的解码器解码;
 * 通道未绑定时按 imei 绑定终端, 结果推送 Web (msgID: 文本为指令字, 二进制为布局名)
 */
public class ThServerHandler extends ProtocolDeviceHandler {
    private final DeVDevice text = new DeVDevice();
    private final DeCoder position;
    private final String layout;

    public ThServerHandler(DeviceManager deviceManager, String layout, DeCoder position) {
        super(deviceManager, "th");
        this.layout = layout;
        this.position = position;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) throws Exception {
        // getByte at readerIndex only peeks, so the chosen decoder still reads the frame from its
        // first byte.
        if (frame.getByte(frame.readerIndex()) == '*') {
            ThLogin login = text.decode(frame);
            // 不足 13 个字段
            if (login != null) {
                bindOnce(ctx, login.getImei());
                push(ctx.channel(), login.getV1(), login);
            }
        } else {
            ThLocation location = (ThLocation) position.decode(frame);
            bindOnce(ctx, location.getImei());
            push(ctx.channel(), layout, location);
        }
    }

    /**
     * Binding happens only while the channel has no device, so the first frame with an imei
     * decides the binding and later frames leave it unchanged; a null imei binds nothing.
     */
    private void bindOnce(ChannelHandlerContext ctx, String imei) {
        if (imei != null && deviceManager.getDeviceByChannel(ctx.channel()) == null) {
            bind(ctx.channel(), imei);
        }
    }
}
