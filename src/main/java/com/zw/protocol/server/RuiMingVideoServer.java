/*
 * Opens the RuiMing video TCP port at startup with one boss and two worker threads. Each
 * connection's bytes are cut into frames at every 0x7e byte and handed to the single
 * RuiMingVideoManager instance.
 */
package com.zw.protocol.server;

import com.zw.handle.RuiMingVideoManager;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 瑞明视频服务接入端口，按 0x7e 分帧
 */
@Component
public class RuiMingVideoServer {

    @Value("${ruiming.video.port}")
    private Integer port;

    @Autowired
    private void init() {
        ChannelInitializer<SocketChannel> initializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                // Frames that grow past 65536 bytes without a 0x7e are rejected. The one manager
                // instance serves every connection, which Netty permits only for a handler marked
                // sharable.
                ch.pipeline().addLast(new DelimiterBasedFrameDecoder(65536, Unpooled.wrappedBuffer(new byte[] {0x7e})))
                        .addLast(RuiMingVideoManager.getInstance());
            }
        };
        new TCPServerExecutor().start(port, 1, 2, initializer);
    }
}
