/*
 * Keeps each monitored object's latest location message as JSON in Redis database 0, and keeps
 * per-source location counters. cacheLoaction stores the whole Message under monitorId-location.
 * updateHeartNoLocate reads that entry back, marks it as heartbeat without a fix, and rewrites it.
 */
package com.zw.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.MonitorInfo;
import com.zw.domain.msg.Message;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 监控对象位置缓存（库 0）：键 监控对象ID-location 存最后一条位置消息（desc + data）
 */
@Component
public class RedisCacheUtil {
    private static final int DB = 0;

    @Autowired
    private RedisHelper redisHelper;

    public void cacheLoaction(Message message) {
        String monitorId = message.getDesc().getString("monitorId");
        // Messages whose desc has no monitorId are not cached.
        if (monitorId != null) {
            redisHelper.set(monitorId + "-location", JSON.toJSONString(message), DB);
        }
    }

    /**
     * 在线但未定位：刷新最后位置的状态并返回它（位置数据），无缓存时返回 null
     */
    public JSONObject updateHeartNoLocate(MonitorInfo monitorInfo, Integer deviceType) {
        String key = monitorInfo.getMonitorId() + "-location";
        String cached = redisHelper.get(key, DB);
        if (cached == null) {
            return null;
        }
        JSONObject last = JSON.parseObject(cached);
        // Relies on the entry having been written by cacheLoaction, so it holds a data object.
        JSONObject data = last.getJSONObject("data");
        data.put("onlineStatus", "heartNoLocate");
        data.put("heartTime", System.currentTimeMillis());
        data.put("deviceType", deviceType);
        // Writes back the whole message, so desc is kept and later reads see the new status.
        redisHelper.set(key, last.toJSONString(), DB);
        return data;
    }

    /** 按协议类型、平台IP、中心ID 统计上报的定位数 */
    public void addProtocolTypeLoncationCount(Integer protocolType, String ip, Integer centerId) {
        // E.g. protocolType 1 and centerId 5 give location_count_1_<ip>_5; INCR starts a missing
        // key at 0.
        redisHelper.incr("location_count_" + protocolType + "_" + ip + "_" + centerId, DB);
    }
}
