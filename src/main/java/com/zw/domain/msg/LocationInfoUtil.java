/*
 * Turns a decoded T808 position body and its device into the web-facing LocationInfo, then that
 * into the stored LocationStromInfo. The first step copies matching fields through a JSON round
 * trip, then overwrites the identity fields from the device. The second copies bean properties and
 * adds time, mileage and the full body.
 */
package com.zw.domain.msg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.body.T808GpsInfo;
import com.zw.protocol.util.CoderUtil;
import com.zw.protocol.util.ConverUtil;

import org.springframework.beans.BeanUtils;

/**
 * 808 位置消息体转换为位置信息、存储信息
 */
public class LocationInfoUtil {

    public static LocationInfo getT808Location(T808GpsInfo gps, T808Device device) {
        // 同名字段（经纬度、速度、报警、状态、附加信息等）经 JSON 复制
        LocationInfo info = JSON.parseObject(JSON.toJSONString(gps), LocationInfo.class);
        // device.getMonitorInfo() must be set, as VehicleDao's finders do, or this line throws.
        info.setMonitorId(device.getMonitorInfo().getMonitorId());
        info.setMonitorName(device.getMonitorName());
        info.setMonitorType(device.getMonitorType());
        info.setPlateColor(device.getPlateColor());
        info.setDeviceId(device.getDeviceId());
        info.setDeviceNumber(device.getDeviceNumber());
        info.setSimcardNumber(device.getSimcardNumber());
        info.setGpsTime(gps.getTime());
        info.setUploadTime(gps.getUploadtime());
        info.setAcc(ConverUtil.binaryLongWithOne(info.getStatus(), 0));
        return info;
    }

    public static LocationStromInfo T808GpsInfoToStrom(LocationInfo info, T808GpsInfo gps) {
        LocationStromInfo strom = new LocationStromInfo();
        BeanUtils.copyProperties(info, strom);
        // Divided by 1000 so vtime is stored in seconds.
        strom.setVtime(CoderUtil.getEpochTime(gps.getTime()) / 1000);
        JSONArray list = gps.getGpsAttachInfoList();
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject attach = list.getJSONObject(i);
            // If several ID 1 items exist, the last one wins; if there are none, mileage stays
            // null.
            if (attach.getIntValue("gpsAttachInfoID") == 1) {
                strom.setMileage(attach.getDouble("mileage"));
            }
        }
        strom.setGpsInfo(JSON.toJSONString(gps));
        return strom;
    }
}
