/*
 * Binds one TCP listening port with its own freshly created boss and worker event-loop groups and
 * returns as soon as the bind completes. Accepted connections get their pipeline from the given
 * initializer.
 */
package com.zw.protocol.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP 服务端: 绑定端口后立即返回, 连接由事件循环线程处理
 */
public class TCPServerExecutor {
    private static final Logger log = LoggerFactory.getLogger(TCPServerExecutor.class);

    public void start(Integer port, int bossThreads, int workerThreads, ChannelInitializer<SocketChannel> initializer) {
        EventLoopGroup boss = new NioEventLoopGroup(bossThreads);
        EventLoopGroup worker = new NioEventLoopGroup(workerThreads);
        try {
            // Up to 1024 pending connections may queue. syncUninterruptibly rethrows a bind
            // failure such as a port already in use, and the catch then shuts down both groups
            // before passing the failure on. On success the groups keep running, and nothing here
            // stops them.
            new ServerBootstrap().group(boss, worker)
                    .channel(NioServerSocketChannel.class)
                    .option(ChannelOption.SO_BACKLOG, 1024)
                    .childOption(ChannelOption.TCP_NODELAY, true)
                    .childOption(ChannelOption.SO_KEEPALIVE, true)
                    .childHandler(initializer)
                    .bind(port).syncUninterruptibly();
        } catch (Exception e) {
            boss.shutdownGracefully();
            worker.shutdownGracefully();
            throw e;
        }
        log.info("TCP服务已监听端口:{}", port);
    }
}
