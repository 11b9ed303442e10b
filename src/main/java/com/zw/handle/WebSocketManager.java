/*
 * Lets websocket clients watch one device's traffic. The latest text frame from each client is
 * stored as its watch key. Senders call checkDevice and then sendMsgToSocket on the same thread:
 * the first collects the matching clients into a thread-local list, and the second writes to them.
 * One shared instance serves all websocket pipelines.
 */
package com.zw.handle;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报文监视：websocket 客户端发一条文本（终端号、SIM卡号或监控对象名）设定监视对象，
 * 之后该对象的收发报文推送给它
 */
@ChannelHandler.Sharable
public class WebSocketManager extends SimpleChannelInboundHandler<TextWebSocketFrame> {
    private static final Logger log = LoggerFactory.getLogger(WebSocketManager.class);
    private static final WebSocketManager INSTANCE = new WebSocketManager();

    /**
     * Maps each channel to its watch key; a client has one key, and each new frame replaces it.
     */
    private final Map<Channel, String> watches = new ConcurrentHashMap<>();
    // 本线程上次 checkDevice 命中的客户端，sendMsgToSocket 发给它们
    private final ThreadLocal<List<Channel>> matched = ThreadLocal.withInitial(ArrayList::new);

    public static WebSocketManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears and refills only this thread's match list. A call from another thread in between does
     * not disturb it, but the next checkDevice on this thread discards the previous matches. Keys
     * compare by exact equality, so a null argument never matches.
     */
    public boolean checkDevice(String deviceNumber, String simcardNumber, String monitorName) {
        List<Channel> list = matched.get();
        list.clear();
        watches.forEach((channel, watch) -> {
            if (watch.equals(deviceNumber) || watch.equals(simcardNumber) || watch.equals(monitorName)) {
                list.add(channel);
            }
        });
        return !list.isEmpty();
    }

    public void sendMsgToSocket(String prefix, String text) {
        for (Channel channel : matched.get()) {
            channel.writeAndFlush(new TextWebSocketFrame(prefix + text));
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) {
        String watch = frame.text().trim();
        // An empty or blank frame stops watching instead of storing an empty key.
        if (watch.isEmpty()) {
            watches.remove(ctx.channel());
        } else {
            watches.put(ctx.channel(), watch);
        }
        log.info("websocket[{}]监视:{}", ctx.channel().remoteAddress(), watch);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        // Removing the entry means a closed channel is never matched again.
        watches.remove(ctx.channel());
    }
}
