/*
 * MainModule subclass wrapping a single VehicleGps.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1202 实时上传车辆定位信息
 */
@Data
public class T809GpsInfo extends MainModule {
    private VehicleGps gps;
}
