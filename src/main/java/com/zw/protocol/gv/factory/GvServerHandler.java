/*
 * Handles events on device connections in a Netty pipeline. Each inbound message goes unchanged to
 * GvMsgHandler. Any exception is logged, with the text chosen by the exception message, and the
 * channel is closed. A reader-idle event also closes the channel. When a channel goes inactive,
 * its device entry is removed from DeviceManager, which looks devices up by their Channel.
 */
package com.zw.protocol.gv.factory;

import com.zw.domain.device.other.ProtocolDevice;
import com.zw.handle.DeviceManager;
import com.zw.handle.gv.GvMsgHandler;
import com.zw.handle.queue.RedisQueue;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 移位平台消息处理器
 */
public class GvServerHandler extends ChannelInboundHandlerAdapter {

    private static final Logger LOG = LoggerFactory.getLogger(GvServerHandler.class);

    private GvMsgHandler handler;
    private MsgUtil msgUtil;
    private DeviceManager deviceManager;

    /**
     * A fluent setter that returns this so calls can be chained. It replaces the MsgUtil passed to
     * the constructor.
     */
    public GvServerHandler setMsgUtil(MsgUtil msgUtil){
        this.msgUtil = msgUtil;
        return this;
    }

    public GvServerHandler(GvMsgHandler handler, RedisQueue redisQueue, MsgUtil msgUtil, DeviceManager deviceManager) {
        this.handler = handler;
        this.msgUtil = msgUtil;
        this.deviceManager = deviceManager;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        this.handler.handle(ctx, msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
        String message = cause.getMessage();
        // The branch is chosen by a substring of the exception message. The first string is a
        // localized OS message for a connection the remote host closed by force. A null message
        // falls through to the last branch, which is the only one that also logs the stack trace.
        if(message != null && message.contains("远程主机强迫关闭了一个现有的连接")){
            LOG.error("移位-服务器-远程主机强迫关闭了一个现有的连接"+cause.getMessage());
        }else if(message != null && message.contains("Connection reset by peer")){
            LOG.error("移位-服务器连接异常"+cause.getMessage());
        }else {
            LOG.error("移位-服务器未知异常-{}" ,cause.getMessage(), cause);
        }
        // Every branch closes the context, so any exception ends the connection, and Netty then
        // delivers channelInactive, where the device cleanup runs.
        context.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // The device is looked up before removeByChannel runs; otherwise its number would no
        // longer be available for the debug log.
        ProtocolDevice device = (ProtocolDevice) deviceManager.getDeviceByChannel(ctx.channel());
        if (device != null) {
            LOG.debug("=============设备主动断开连接(" + device.getDeviceNumber() + ")===============");
        }
        deviceManager.removeByChannel(ctx.channel());
        // Passes the event on so that later handlers in the pipeline also see the disconnect.
        ctx.fireChannelInactive();
    }


    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        Channel channel = ctx.channel();
        // Only READER_IDLE closes the channel. Other idle states and non-idle events are ignored
        // here and are not passed further down the pipeline. The timeout length is set by the
        // IdleStateHandler that produces these events.
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            if (e.state() == IdleState.READER_IDLE) {
                channel.close();
                if (LOG.isDebugEnabled()) {
                    LOG.debug(channel.remoteAddress() + "---No data was received for a while ,read time out... ...");
                }
            }
        }
    }
}
