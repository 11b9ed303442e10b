/*
 * Builds one ZMQQueue from the zmq.adas.endpoint property when constructed, then hands every
 * sendMsg call to it unchanged.
 */
package com.zw.handle.zmq;

import com.zw.handle.ZMQQueue;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * ADAS/DSM 报警推送到 ZMQ（同 ZMQQueue，端点不同）
 */
@Component
public class ADASZMQQueue {

    private final ZMQQueue queue;

    public ADASZMQQueue(@Value("${zmq.adas.endpoint}") String endpoint) {
        queue = new ZMQQueue(endpoint);
    }

    public void sendMsg(Object msg) {
        queue.sendMsg(msg);
    }
}
