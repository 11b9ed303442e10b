/*
 * Holds shared state for position exchange requests: a flag for an accepted exchange, the time the
 * main link broke (0 when not broken), and the pending requests keyed by plate and color. The
 * fields are volatile or a concurrent map so that several threads can read them.
 */
package com.zw.handle.t809;

import com.zw.domain.msg.t809.body.ExchangeManagerInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;
import org.springframework.stereotype.Component;

/**
 * 车辆定位信息交换管理: 记录交换请求与主链路断开时间, 重新登录后补发请求
 */
@Component
public class ExchangeManager {
    // 上级平台已应答交换成功
    @Getter
    @Setter
    private volatile boolean active;
    // 主链路异常断开时间, 0 表示未断开
    @Getter
    @Setter
    private volatile long breakTime;
    // 车牌-颜色 对应交换请求
    @Getter
    private final Map<String, ExchangeManagerInfo> infoMap = new ConcurrentHashMap<>();

    public void removeExchangeInfo(String key) {
        infoMap.remove(key);
    }

    public void clear() {
        // Resets the requests and the break time but leaves active unchanged.
        infoMap.clear();
        breakTime = 0;
    }
}
