/*
 * Driver-assistance warning record with sensor, level, road and fatigue details, position, and a
 * media list held as JSON text.
 */
package com.zw.domain.msg.t808.adas;

import lombok.Data;

@Data
public class WarningInfo {
    private Integer sensorId, status, type, level, deviationType, roadMarkings, roadMarkingsData, fatigueLevel;
    private Long warnId;
    private Double frontVehicleSpeed, frontVehicleDistance, speed, latitude, longitude;
    private Integer altitude, vehicleStatus, mediaTotal;
    private String warmTime;
    // 多媒体列表 JSON
    private String mediaInfo;
}
