/*
 * Opens three TH terminal TCP ports, each with one boss and two worker threads. The ports differ
 * only in the binary position decoder and the layout name given to ThServerHandler. Each
 * connection gets a ThFrameDecoder followed by a handler built with the shared DeviceManager.
 */
package com.zw.protocol.server;

import com.zw.common.DeCoder;
import com.zw.handle.DeviceManager;
import com.zw.protocol.th.coder.decoder.DeTHPosition;
import com.zw.protocol.th.coder.decoder.DeTHPositionx;
import com.zw.protocol.th.coder.decoder.DeTHPositiony;
import com.zw.protocol.th.coder.factory.ThFrameDecoder;
import com.zw.protocol.th.coder.factory.ThServerHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * TH 终端端口: 每种二进制位置布局一个端口, 文本帧各端口通用
 */
@Component
public class ThServer {

    @Value("${th.port.position}")
    private int positionPort;
    @Value("${th.port.positionx}")
    private int positionxPort;
    @Value("${th.port.positiony}")
    private int positionyPort;

    @Autowired
    private DeviceManager deviceManager;

    @Autowired
    private void init() {
        // Each port and layout name is paired with the constructor of its matching decoder, passed
        // as a supplier.
        start(positionPort, "position", DeTHPosition::new);
        start(positionxPort, "positionx", DeTHPositionx::new);
        start(positionyPort, "positiony", DeTHPositiony::new);
    }

    private void start(int port, String layout, Supplier<DeCoder> position) {
        ChannelInitializer<SocketChannel> initializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                // position.get() runs once for each connection, so every channel has its own
                // decoder instance rather than sharing one across ports or clients.
                ch.pipeline().addLast(new ThFrameDecoder()).addLast(new ThServerHandler(deviceManager, layout, position.get()));
            }
        };
        new TCPServerExecutor().start(port, 1, 2, initializer);
    }
}
