/*
 * Keeps the most recent T809 message for each key in a concurrent map. A later setMsg with the
 * same key replaces the earlier message, and getMsg returns null for a key that was never stored.
 */
package com.zw.handle.t809;

import com.zw.domain.msg.t809.T809Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 待上级平台请求时补发的消息(驾驶员信息、电子运单), 按键保存最新一条
 */
@Component
public class T809MsgUpManager {
    private final Map<String, T809Message> msgMap = new ConcurrentHashMap<>();

    public void setMsg(String key, T809Message msg) {
        msgMap.put(key, msg);
    }

    public T809Message getMsg(String key) {
        return msgMap.get(key);
    }
}
