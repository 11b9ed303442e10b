/*
 * A Spring component that opens the KKS TCP port and gives each connection a fresh frame decoder
 * and handler. Fresh instances are needed because the decoder keeps the accumulated bytes of its
 * own channel.
 */
package com.zw.protocol.server;

import com.zw.handle.DeviceManager;
import com.zw.protocol.kks.coder.factory.KksFrameDecoder;
import com.zw.protocol.kks.coder.factory.KksServerHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * KKS 终端端口
 */
@Component
public class KksServer {

    @Value("${kks.port}")
    private int port;

    @Autowired
    private DeviceManager deviceManager;

    @Autowired
    private void init() {
        ChannelInitializer<SocketChannel> initializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                // The handler receives each complete packet from KksFrameDecoder as a retained
                // slice.
                ch.pipeline().addLast(new KksFrameDecoder()).addLast(new KksServerHandler(deviceManager));
            }
        };
        new TCPServerExecutor().start(port, 1, 2, initializer);
    }
}
