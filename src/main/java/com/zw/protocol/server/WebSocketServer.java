/*
 * Serves a WebSocket endpoint: HTTP requests are aggregated up to 64 KiB, the upgrade handshake is
 * performed, and later frames reach the single WebSocketManager instance.
 */
package com.zw.protocol.server;

import com.zw.handle.WebSocketManager;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 报文监视 websocket 端口（任意路径）
 */
@Component
public class WebSocketServer {

    @Value("${websocket.port}")
    private Integer port;

    @Autowired
    private void init() {
        ChannelInitializer<SocketChannel> initializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                // The last protocol-handler flag accepts any path that starts with "/", so every
                // path upgrades. Extensions are allowed, frames may be up to 65536 bytes, and ping
                // and close frames are handled before the manager.
                ch.pipeline().addLast(new HttpServerCodec())
                        .addLast(new HttpObjectAggregator(65536))
                        .addLast(new WebSocketServerProtocolHandler("/", null, true, 65536, false, true))
                        .addLast(WebSocketManager.getInstance());
            }
        };
        new TCPServerExecutor().start(port, 1, 2, initializer);
    }
}
