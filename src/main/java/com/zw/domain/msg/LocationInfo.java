/*
 * Location record pushed to the web side. LocationInfoUtil fills it from a decoded T808 position
 * body and the device registration. Lombok supplies the accessors.
 */
package com.zw.domain.msg;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;

/**
 * 808 位置信息（推送 Web）：监控对象、终端与定位数据
 */
@Data
public class LocationInfo {
    private String monitorId;
    private String monitorName;
    private Integer monitorType;
    private Integer plateColor;
    private String deviceId;
    private String deviceNumber;
    private String simcardNumber;
    private String protocolType;
    /** 定位时间 yyMMddHHmmss */
    private String gpsTime;
    /**
     * Filled from the body's upload time.
     */
    private String uploadTime;
    private Double latitude;
    private Double longitude;
    private Double originalLatitude;
    private Double originalLongitude;
    private Double speed;
    private Integer direction;
    private Integer altitude;
    /**
     * Raw alarm and status words, copied by name from the position body.
     */
    private Long alarm;
    private Long status;
    /** ACC：状态位 0 */
    private Integer acc;
    private Integer locationType;
    private Long durationTime;
    private String alarmSet;
    private String pushAlarmSet;
    private String allPushAlarmSet;
    /**
     * Additional-info items; LocationInfoUtil looks here for ID 1 to read mileage.
     */
    private JSONArray gpsAttachInfoList;
}
