/*
 * A monitored object and its terminal, filled from t808_monitor rows by VehicleDao.
 */
package com.zw.domain;

import lombok.Data;

/** 监控对象（车辆等）及其终端 */
@Data
public class MonitorInfo {
    private String monitorId;
    private String monitorName;
    private String plateColor;
    // 0 为车辆
    private Integer monitorType;
    private String deviceId;
    private String transType;
    private String vechicleTypeCode;
}
