package com.zw.handle.t808;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/** 转发目标连接：通道及其接收的终端标识 */
@Component
public class T808ForwardedClientManager {
    private final Map<Channel, Set<String>> targets = new ConcurrentHashMap<>();

    /** 是否为转发目标的通道 */
    public boolean checkChanel(Channel channel) {
        return targets.containsKey(channel);
    }

    /** 是否有转发目标接收终端数据 */
    public boolean isSubscribe() {
        return targets.values().stream().anyMatch(ids -> !ids.isEmpty());
    }

    /** 把终端原始帧发给接收该标识的目标 */
    public void sendMsgByIdentification(String identification, byte[] original) {
        targets.forEach((channel, ids) -> {
            if (ids.contains(identification) && channel.isActive()) {
                channel.writeAndFlush(original);
            }
        });
    }
}
