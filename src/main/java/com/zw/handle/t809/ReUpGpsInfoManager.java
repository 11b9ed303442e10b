/*
 * Buffers 0x1202 positions for each main link while it is down and hands back the whole buffer at
 * once for resending. Positions are packed into groups of up to five. Every method is synchronized
 * because the plain HashMap is shared.
 */
package com.zw.handle.t809;

import com.zw.domain.msg.t809.ReUpGpsInfo;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.domain.msg.t809.body.module.ReGpsInfo;
import com.zw.domain.msg.t809.body.module.T809GpsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * 主链路不可用时缓存的定位(0x1202), 重新登录后按每组最多5条以0x1203补传
 */
@Component
public class ReUpGpsInfoManager {
    private static final int GROUP_SIZE = 5;

    // 主链路ip_接入码 -> 缓存; 每个平台只缓存一辆车(0x1203一条消息只带一个车牌)
    private final Map<String, ReUpGpsInfo> reInfoMap = new HashMap<>();

    public synchronized void addGpsInfo(MainVehicleInfo info, String serverIp, Integer centerId) {
        // Anything other than a 0x1202 with data and a GPS record is ignored.
        if (info.getDataType() == null || info.getDataType() != 0x1202 || info.getData() == null) {
            return;
        }
        T809GpsInfo gpsInfo = info.getData().toJavaObject(T809GpsInfo.class);
        if (gpsInfo.getGps() == null) {
            return;
        }
        // The first vehicle seen for a link fixes the plate of that entry; positions for other
        // plates are dropped until getReInfo removes the entry.
        ReUpGpsInfo reInfo = reInfoMap.computeIfAbsent(serverIp + "_" + centerId, k -> {
            ReUpGpsInfo r = new ReUpGpsInfo();
            r.setVehicleNo(info.getVehicleNo());
            r.setVehicleColor(info.getVehicleColor());
            r.setGpsInfoList(new ArrayList<>());
            return r;
        });
        if (!Objects.equals(info.getVehicleNo(), reInfo.getVehicleNo())) {
            return;
        }
        List<ReGpsInfo> groups = reInfo.getGpsInfoList();
        ReGpsInfo last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
        // A new group starts when none exists or the last one is full. For example, seven
        // positions give groups of 5 and 2, and gnssCnt follows each group's size.
        if (last == null || last.getGpsList().size() >= GROUP_SIZE) {
            last = new ReGpsInfo();
            last.setGpsList(new ArrayList<>());
            groups.add(last);
        }
        last.getGpsList().add(gpsInfo.getGps());
        last.setGnssCnt(last.getGpsList().size());
    }

    // 取出即移除, 补传期间新到的定位另行缓存
    public synchronized ReUpGpsInfo getReInfo(String serverIp, Integer centerId) {
        // Because reading removes the entry, a later addGpsInfo starts a fresh buffer, which may
        // then fix a different vehicle.
        return reInfoMap.remove(serverIp + "_" + centerId);
    }

    public synchronized void clear() {
        reInfoMap.clear();
    }
}
