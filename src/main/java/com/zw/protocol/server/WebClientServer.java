/*
 * Opens the web-platform TCP port with one boss and four worker threads. Incoming bytes are split
 * into lines, decoded as UTF-8 strings and passed to the shared WebClientManager bean, and strings
 * it writes are encoded as UTF-8.
 */
package com.zw.protocol.server;

import com.zw.handle.WebClientManager;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Web 平台接入端口：按行收发 JSON
 */
@Component
public class WebClientServer {

    @Value("${webclient.port}")
    private Integer port;

    @Autowired
    private WebClientManager webClientManager;

    @Autowired
    private void init() {
        ChannelInitializer<SocketChannel> initializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                // A line longer than 1 MiB without a terminator is rejected. The line break is
                // stripped on input, and StringEncoder adds none when writing.
                ch.pipeline().addLast(new LineBasedFrameDecoder(1024 * 1024))
                        .addLast(new StringDecoder(StandardCharsets.UTF_8))
                        .addLast(new StringEncoder(StandardCharsets.UTF_8))
                        .addLast(webClientManager);
            }
        };
        new TCPServerExecutor().start(port, 1, 4, initializer);
    }
}
