/*
 * A base for per-channel device handlers. bind registers a ProtocolDevice under the channel, push
 * wraps decoded data with a descriptor and sends it to all Web clients, and channel close
 * unregisters the device. As a SimpleChannelInboundHandler it releases each frame once
 * channelRead0 returns, so subclasses must not keep slices of it.
 */
package com.zw.protocol.server;

import com.alibaba.fastjson.JSONObject;
import com.zw.domain.device.Device;
import com.zw.domain.device.other.ProtocolDevice;
import com.zw.domain.msg.Message;
import com.zw.handle.DeviceManager;
import com.zw.handle.WebClientManager;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KKS、TH 终端消息处理的公共部分: 按终端号绑定 ProtocolDevice, 解码结果推送 Web
 */
public abstract class ProtocolDeviceHandler extends SimpleChannelInboundHandler<ByteBuf> {
    private static final Logger LOG = LoggerFactory.getLogger(ProtocolDeviceHandler.class);

    protected final DeviceManager deviceManager;
    private final String type;

    protected ProtocolDeviceHandler(DeviceManager deviceManager, String type) {
        this.deviceManager = deviceManager;
        this.type = type;
    }

    protected void bind(Channel channel, String number) {
        // The single terminal number fills the device ID, the device number and the identification
        // alike.
        ProtocolDevice device = new ProtocolDevice();
        device.setDeviceId(number);
        device.setDeviceNumber(number);
        device.setIdentification(number);
        deviceManager.addDevice(channel, device);
        LOG.info("{}终端上线:{}", type, number);
    }

    protected void push(Channel channel, Object msgID, Object data) {
        JSONObject desc = new JSONObject();
        desc.put("type", type);
        desc.put("msgID", msgID);
        Device device = deviceManager.getDeviceByChannel(channel);
        // Until bind is called the channel has no device, so the descriptor is sent without
        // deviceId and deviceNumber.
        if (device != null) {
            desc.put("deviceId", device.getDeviceId());
            desc.put("deviceNumber", device.getDeviceNumber());
        }
        desc.put("sysTime", System.currentTimeMillis());
        WebClientManager.sendMsgToAll(new Message(desc, data));
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        // The binding is removed before the event is passed on, so any later lookup by this
        // channel finds nothing.
        deviceManager.removeByChannel(ctx.channel());
        ctx.fireChannelInactive();
    }

    /** 解码失败的报文只记日志, 连接保持 */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LOG.warn(type + "报文处理异常", cause);
    }
}
