/*
 * Keeps outgoing connections to the forward targets listed in t808.forward.targets, where each
 * entry is host:port:ids and the ids are separated by a bar. Each connection runs a T808 decoder
 * and encoder for version 2013. While a connection is up, it is kept in targets together with its
 * id set, so sendMsgByIdentification copies a terminal's raw frame to every connected target that
 * lists that id. When a connection fails or closes, it leaves targets and is retried every 5
 * seconds on the same single-thread event loop, with no limit on attempts.
 */
package com.zw.handle.t808;

import com.zw.domain.msg.t808.T808Message;
import com.zw.handle.DeviceManager;
import com.zw.handle.RegisterManager;
import com.zw.protocol.t808.coder.factory.T808Decoder;
import com.zw.protocol.t808.coder.factory.T808Encoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 转发目标：按设置 t808.forward.targets（host:port:sim1|sim2,...）连出，用 T808 编解码，
 * 把所接收终端的原始帧转给目标；断线后重连
 */
@Component
public class T808ForwardedClientManager {
    private static final Logger log = LoggerFactory.getLogger(T808ForwardedClientManager.class);
    private static final int VERSION = 2013;
    private static final int RECONNECT_SECONDS = 5;

    @Value("${t808.forward.targets}")
    private String forwardTargets;
    @Autowired
    private DeviceManager deviceManager;
    @Autowired
    private RegisterManager registerManager;
    @Autowired
    private SubPackageDataManager subPackageDataManager;

    /**
     * One thread runs every target connection and every reconnect timer.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    // 已连上的目标通道及其接收的终端标识
    private final Map<Channel, Set<String>> targets = new ConcurrentHashMap<>();

    @Autowired
    private void init() {
        // Entries are split on commas and spaces with empty pieces skipped, so "a:1:x, b:2:y"
        // yields two targets.
        for (String target : StringUtils.split(forwardTargets, ", ")) {
            addTarget(target);
        }
    }

    /** 连接一个转发目标 host:port:sim1|sim2 */
    public void addTarget(String target) {
        // A target needs all three parts. For example, host:7000:s1|s2 gives the host, port 7000
        // and ids {s1, s2}, and duplicate ids collapse in the set.
        String[] parts = target.split(":");
        int port = Integer.parseInt(parts[1]);
        Set<String> ids = Set.copyOf(Arrays.asList(StringUtils.split(parts[2], "|")));
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Each channel gets its own handlers. The decoder is handed this manager
                        // and SubPackageDataManager, and the last handler only logs the messages
                        // that come back from the target.
                        ch.pipeline().addLast(new T808Decoder(deviceManager, registerManager, port, VERSION)
                                        .setT808ForwardedClientManager(T808ForwardedClientManager.this)
                                        .setSubPackageDataManager(subPackageDataManager))
                                .addLast(new T808Encoder(VERSION, deviceManager))
                                .addLast(new SimpleChannelInboundHandler<T808Message>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, T808Message msg) {
                                        log.debug("转发目标[{}]消息:{}", target, msg.getMsgHead().getMsgID());
                                    }
                                });
                    }
                });
        // Connecting is asynchronous, so addTarget returns before the target appears in targets.
        connect(bootstrap, parts[0], port, ids);
    }

    private void connect(Bootstrap bootstrap, String host, int port, Set<String> ids) {
        bootstrap.connect(host, port).addListener((ChannelFuture f) -> {
            if (f.isSuccess()) {
                log.info("转发目标[{}:{}]已连接，终端:{}", host, port, ids);
                // The channel is recorded only after the connection succeeds, so checkChanel and
                // isSubscribe do not count the target until then.
                targets.put(f.channel(), ids);
                f.channel().closeFuture().addListener(c -> {
                    // The channel is removed before the retry, so a closed channel receives no
                    // frames while the new connection is pending.
                    targets.remove(f.channel());
                    reconnect(bootstrap, host, port, ids);
                });
            } else {
                log.warn("转发目标[{}:{}]连接失败:{}", host, port, f.cause().getMessage());
                reconnect(bootstrap, host, port, ids);
            }
        });
    }

    private void reconnect(Bootstrap bootstrap, String host, int port, Set<String> ids) {
        // Every retry reuses the same bootstrap, so the new channel gets the same handlers and the
        // same id set.
        group.schedule(() -> connect(bootstrap, host, port, ids), RECONNECT_SECONDS, TimeUnit.SECONDS);
    }

    /** 是否为转发目标的通道 */
    public boolean checkChanel(Channel channel) {
        return targets.containsKey(channel);
    }

    /** 是否有已连上的转发目标接收终端数据 */
    public boolean isSubscribe() {
        // Returns true when any connected target has at least one id; a target listed with no ids
        // does not count.
        return targets.values().stream().anyMatch(ids -> !ids.isEmpty());
    }

    /** 把终端原始帧发给接收该标识的目标 */
    public void sendMsgByIdentification(String identification, byte[] original) {
        targets.forEach((channel, ids) -> {
            // The identification must match exactly; a terminal that no target lists is not
            // forwarded.
            if (ids.contains(identification)) {
                channel.writeAndFlush(original);
            }
        });
    }
}
