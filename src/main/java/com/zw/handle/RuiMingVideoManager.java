/*
 * Bridges a video service and terminals. Each frame read from the service is wrapped again in 0x7e
 * delimiters, and its header is decoded only to get the mobile number. The whole raw frame is then
 * sent to that terminal as the body of a 0xc01 message. Replies go the other way through sendMsg,
 * which writes bytes to every connected service channel. One shared instance serves every
 * pipeline, so the channel group holds all service connections.
 */
package com.zw.handle;

import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.T808MsgHead;
import com.zw.domain.msg.t808.body.RMVideoMsg;
import com.zw.handle.t808.T808ReceiveManager;
import com.zw.protocol.t808.coder.decode.DeCodeHead;
import com.zw.protocol.t808.coder.factory.T808CheckDecoder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 瑞明视频：视频服务发来的 T808 原始帧（已去掉 0x7e 分隔）按消息头手机号转给终端（0xc01 原样下发），
 * 终端的 0x1505/0x1508 原始帧回写给视频服务
 */
@ChannelHandler.Sharable
public class RuiMingVideoManager extends SimpleChannelInboundHandler<ByteBuf> {
    private static final Logger log = LoggerFactory.getLogger(RuiMingVideoManager.class);
    private static final RuiMingVideoManager INSTANCE = new RuiMingVideoManager();

    private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    public static RuiMingVideoManager getInstance() {
        return INSTANCE;
    }

    /**
     * The bytes go to every channel in the group; deviceNumber is only logged.
     */
    public void sendMsg(byte[] original, String deviceNumber) {
        log.debug("瑞明视频回写，终端号:{}", deviceNumber);
        channels.writeAndFlush(Unpooled.wrappedBuffer(original));
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        channels.add(ctx.channel());
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
        if (!frame.isReadable()) {
            return;
        }
        // Two extra bytes hold the restored delimiters. For example, a 20-byte frame becomes 22
        // bytes, with 0x7e at index 0 and index 21 and the payload copied into indexes 1 to 20.
        byte[] raw = new byte[frame.readableBytes() + 2];
        raw[0] = raw[raw.length - 1] = 0x7e;
        frame.readBytes(raw, 1, raw.length - 2);
        // 反转义后读消息头
        ByteBuf buf = T808CheckDecoder.unescape(raw);
        String mobile;
        try {
            mobile = new DeCodeHead(buf).getMobile();
        } catch (Exception e) {
            log.error("瑞明视频非法消息:" + e.getMessage());
            return;
        } finally {
            // The unescaped copy is needed only to read the header, so it is released whether
            // decoding succeeds or fails; the escaped raw array is what gets forwarded.
            buf.release();
        }
        T808Device device = T808ReceiveManager.getInstance().getDevice(mobile);
        if (device == null) {
            log.warn("瑞明视频消息终端不在线:{}", mobile);
            return;
        }
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(0xc01);
        head.setMobile(mobile);
        RMVideoMsg body = new RMVideoMsg();
        body.setMsg(raw);
        T808Message msg = new T808Message();
        msg.setMsgHead(head);
        msg.setMsgBody(body);
        device.sendMsg(msg);
    }
}
