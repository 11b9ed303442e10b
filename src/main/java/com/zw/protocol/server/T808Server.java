/*
 * Starts four T808 TCP listeners when the bean is created: one for each terminal protocol version
 * (2011, 2013, 201301) and one peer-platform port whose version comes from configuration. Every
 * listener builds the same pipeline for each connection: read-idle detection, a T808Decoder bound
 * to that port and version, a T808Encoder of the same version, and a final handler. That handler
 * is the peer receiver on the peer port and the terminal message handler on the others. The
 * injected managers are shared by all connections, while the coder and handler objects are created
 * new for each channel.
 */
package com.zw.protocol.server;

import com.zw.handle.DeviceManager;
import com.zw.handle.RegisterManager;
import com.zw.handle.queue.RedisQueue;
import com.zw.handle.t808.SubPackageDataManager;
import com.zw.handle.t808.T808ForwardedClientManager;
import com.zw.handle.t808.T808PeerServerHandler;
import com.zw.handle.t808.T808ServerHandler;
import com.zw.protocol.t808.coder.factory.T808Decoder;
import com.zw.protocol.t808.coder.factory.T808Encoder;
import com.zw.protocol.t808.coder.factory.T808MsgHandler;
import com.zw.protocol.t808.coder.factory.T808PeerReceiveHandler;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * T808 终端端口（每个协议版本一个）和同级平台转发端口
 */
@Component
public class T808Server {

    @Value("${t808.port.2011}")
    private int port2011;
    @Value("${t808.port.2013}")
    private int port2013;
    @Value("${t808.port.201301}")
    private int port201301;
    @Value("${t808.peer.port}")
    private int peerPort;
    @Value("${t808.peer.version}")
    private int peerVersion;
    // 读空闲秒数，超时断开
    @Value("${t808.idleSeconds}")
    private int idleSeconds;
    @Value("${t808.bossThreads}")
    private int bossThreads;
    @Value("${t808.workerThreads}")
    private int workerThreads;

    @Autowired
    private DeviceManager deviceManager;
    @Autowired
    private RegisterManager registerManager;
    @Autowired
    private T808ServerHandler t808ServerHandler;
    @Autowired
    private T808PeerServerHandler t808PeerServerHandler;
    @Autowired
    private MsgUtil msgUtil;
    @Autowired
    private RedisQueue redisQueue;
    @Autowired
    private T808ForwardedClientManager t808ForwardedClientManager;
    @Autowired
    private SubPackageDataManager subPackageDataManager;

    /**
     * Spring calls this autowired method after the fields above are injected, so ports and
     * managers are already set. Each start binds synchronously, so a port that cannot be bound
     * makes this bean's creation fail.
     */
    @Autowired
    private void init() {
        start(2011, port2011, false);
        start(2013, port2013, false);
        start(201301, port201301, false);
        start(peerVersion, peerPort, true);
    }

    private void start(int version, int port, boolean peer) {
        ChannelInitializer<SocketChannel> initializer = new ChannelInitializer<SocketChannel>() {
            @Override
            public void initChannel(SocketChannel ch) {
                // With idleSeconds of 0 or less the read-idle check is off. Otherwise an idle
                // event is raised after that many seconds without incoming data and is left to the
                // handlers after it; the decoder sits before the final handler, and writes from
                // that handler pass back through the encoder.
                ch.pipeline().addLast(new IdleStateHandler(idleSeconds, 0, 0))
                        .addLast(new T808Decoder(deviceManager, registerManager, port, version)
                                .setT808ForwardedClientManager(t808ForwardedClientManager)
                                .setSubPackageDataManager(subPackageDataManager))
                        .addLast(new T808Encoder(version, deviceManager))
                        .addLast(peer ? new T808PeerReceiveHandler(t808PeerServerHandler)
                                : new T808MsgHandler(t808ServerHandler, msgUtil, redisQueue, deviceManager));
            }
        };
        new TCPServerExecutor().start(port, bossThreads, workerThreads, initializer);
    }
}
