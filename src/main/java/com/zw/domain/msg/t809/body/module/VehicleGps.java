/*
 * Lombok data holder, not a MainModule, with the date and time split into six Integers and lon and
 * lat as Integers. GPSTime is a separate string that nothing here derives from those fields.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 车辆定位信息(36字节)
 */
@Data
public class VehicleGps {
    private Integer excrypt;
    private Integer day;
    private Integer month;
    private Integer year;
    private Integer hour;
    private Integer minute;
    private Integer second;
    private Integer lon;
    private Integer lat;
    private Integer vec1;
    private Integer vec2;
    private Long vec3;
    private Integer direction;
    private Integer altitude;
    private Long state;
    private Long alarm;
    private String GPSTime;
}
