/*
 * Pushes objects as JSON strings to a ZMQ PUSH endpoint without blocking the caller.
 */
package com.zw.handle;

import com.alibaba.fastjson.JSON;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * 位置信息以 JSON 推送（PUSH）到 ZMQ 端点；无消费者时排队到上限后丢弃，不阻塞设备线程
 */
@Component
public class ZMQQueue {
    private static final Logger log = LoggerFactory.getLogger(ZMQQueue.class);

    private final ZMQ.Socket socket;

    public ZMQQueue(@Value("${zmq.location.endpoint}") String endpoint) {
        socket = new ZContext().createSocket(SocketType.PUSH);
        // At most 10000 messages wait in the queue. With DONTWAIT, send returns false once that
        // limit is reached, and the message is dropped. Linger 0 throws away queued messages when
        // the socket closes.
        socket.setSndHWM(10000);
        socket.setLinger(0);
        socket.connect(endpoint);
    }

    /**
     * The method is synchronized because a ZMQ socket must not be used by several threads at once.
     */
    public synchronized void sendMsg(Object msg) {
        if (!socket.send(JSON.toJSONString(msg), ZMQ.DONTWAIT)) {
            log.warn("ZMQ队列已满，消息丢弃");
        }
    }
}
