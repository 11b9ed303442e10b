/*
 * Keeps a T809 main-link TCP connection to an upstream platform on its own single-thread event
 * loop. start records host, port and centerId, builds the bootstrap and connects. A failed attempt
 * and the close of a live channel both lead to reconnect, which waits five seconds and then looks
 * the platform up again through T809Manager by host and centerId. Once the loop is shut down, the
 * executor makes no further attempts.
 */
package com.zw.protocol.server;

import com.zw.domain.msg.t809.T809PlatForm;
import com.zw.handle.t809.T809Manager;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T809 主链路客户端: 连接上级平台, 平台主链路仍开启(mainClient 1)时断线后重连
 */
public class TCPClientExecutor {
    private static final Logger log = LoggerFactory.getLogger(TCPClientExecutor.class);
    private static final int RECONNECT_SECONDS = 5;

    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private Bootstrap bootstrap;
    private T809Manager t809Manager;
    @Getter
    private String host;
    private Integer port;
    private Integer centerId;
    /**
     * Set by the connect listener on the event-loop thread and replaced on every successful
     * connect; volatile so readers on other threads through the getter see the latest channel.
     */
    @Getter
    @Setter
    private volatile Channel channel;

    public void start(String host, Integer port, ChannelInitializer<SocketChannel> initializer,
                      T809Manager t809Manager, String plateId, Integer centerId) {
        this.host = host;
        this.port = port;
        this.t809Manager = t809Manager;
        this.centerId = centerId;
        log.info("T809主链路客户端启动[{}:{}],平台[{}],接入码[{}]", host, port, plateId, centerId);
        bootstrap = new Bootstrap().group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
                .handler(initializer);
        connect();
    }

    private void connect() {
        bootstrap.connect(host, port).addListener((ChannelFuture f) -> {
            if (f.isSuccess()) {
                channel = f.channel();
                channel.closeFuture().addListener(c -> reconnect());
            } else {
                log.error("T809主链路[{}:{}]连接失败:{}", host, port, f.cause().getMessage());
                reconnect();
            }
        });
    }

    // 延时后检查平台是否仍开启主链路且仍由本客户端负责, 是则重连, 否则释放线程
    private void reconnect() {
        group.schedule(() -> {
            T809PlatForm platForm = t809Manager.getT809PlatFormByMainIp(host, centerId);
            // The identity comparison lets only the executor still registered on the platform keep
            // reconnecting. An executor that has been replaced, or whose platform is gone, shuts
            // down its own loop instead.
            if (platForm != null && platForm.getMainClient() == this
                    && platForm.getPlatformParam().getMainClient() == 1) {
                log.info("T809主链路[{}:{}]重连", host, port);
                connect();
            } else {
                group.shutdownGracefully();
            }
        }, RECONNECT_SECONDS, TimeUnit.SECONDS);
    }
}
