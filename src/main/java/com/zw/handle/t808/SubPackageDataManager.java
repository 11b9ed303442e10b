/*
 * Keeps the packets of multi-packet messages and each message's first sequence number in two maps
 * under the same key; put and remove always update both maps together.
 */
package com.zw.handle.t808;

import com.zw.domain.device.t808.SubPackageData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/** 分包消息：按 key 保存已收到的各包，以及第一包的流水号 */
@Component
public class SubPackageDataManager {
    private final Map<String, SubPackageData> dataMap = new ConcurrentHashMap<>();
    private final Map<String, Integer> initMsgSnMap = new ConcurrentHashMap<>();

    public SubPackageData getData(String key) {
        return dataMap.get(key);
    }

    /** 新建分包项，同时记下第一包的流水号 */
    public void put(String key, SubPackageData data, int initMsgSn) {
        dataMap.put(key, data);
        initMsgSnMap.put(key, initMsgSn);
    }

    public void remove(String key) {
        dataMap.remove(key);
        initMsgSnMap.remove(key);
    }

    public int getSubPackageInitMsgSnDataMap(String key) {
        // An unknown key gives 0 rather than null.
        return initMsgSnMap.getOrDefault(key, 0);
    }
}
