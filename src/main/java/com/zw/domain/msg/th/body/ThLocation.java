/*
 * Lombok data holder for one position: coordinates, speed, mileage and temperature as Double,
 * original coordinates kept beside the stored ones, and time fields as strings.
 */
package com.zw.domain.msg.th.body;

import lombok.Data;

/**
 * TH 二进制定位包
 */
@Data
public class ThLocation {
    private String imei;
    private String time;
    private String uploadTime;
    private Double latitude;
    private Double longitude;
    private Double originalLatitude;
    private Double originalLongitude;
    private Integer locationType;
    private Double speed;
    private Integer direction;
    private Long vehicleStatus;
    private String userAlarmFlagS;
    private String keep;
    private Integer keep1;
    private String record;
    private Double mileage;
    private Double temperature;
}
