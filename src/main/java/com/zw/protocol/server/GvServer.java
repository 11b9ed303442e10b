/*
 * A Spring component that opens the GV TCP port and gives each new connection its own pipeline:
 * idle timer, '$'-delimited framing, text decoding, JSON command encoding, and the message
 * handler.
 */
package com.zw.protocol.server;

import com.zw.handle.DeviceManager;
import com.zw.handle.gv.GvMsgHandler;
import com.zw.handle.queue.RedisQueue;
import com.zw.protocol.gv.factory.GvDecoder;
import com.zw.protocol.gv.factory.GvEncoder;
import com.zw.protocol.gv.factory.GvServerHandler;
import com.zw.protocol.util.MsgUtil;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 移位 (GV) 终端端口: 文本报文解码, JSON 指令编码
 */
@Component
public class GvServer {

    @Value("${gv.port}")
    private int port;
    // 读空闲秒数，超时断开
    @Value("${gv.idleSeconds}")
    private int idleSeconds;

    @Autowired
    private GvMsgHandler gvMsgHandler;
    @Autowired
    private RedisQueue redisQueue;
    @Autowired
    private MsgUtil msgUtil;
    @Autowired
    private DeviceManager deviceManager;

    @Autowired
    private void init() {
        ChannelInitializer<SocketChannel> initializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                // 按结尾的 '$' 切分 (保留 '$'), GvDecoder 每次收到一条完整报文
                ch.pipeline().addLast(new IdleStateHandler(idleSeconds, 0, 0))
                        .addLast(new DelimiterBasedFrameDecoder(8192, false, Unpooled.wrappedBuffer(new byte[] {'$'})))
                        .addLast(new GvDecoder())
                        .addLast(new GvEncoder())
                        .addLast(new GvServerHandler(gvMsgHandler, redisQueue, msgUtil, deviceManager));
            }
        };
        new TCPServerExecutor().start(port, 1, 4, initializer);
    }
}
