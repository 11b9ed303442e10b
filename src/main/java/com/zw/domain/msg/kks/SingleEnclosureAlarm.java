/*
 * Decoded KKS single-fence alarm with position, cell, device state and mileage, with Lombok
 * accessors.
 */
package com.zw.domain.msg.kks;

import lombok.Data;

/**
 * KKS 单围栏报警包
 */
@Data
public class SingleEnclosureAlarm {
    private String time;
    private Integer satelliteNumber;
    /**
     * Coordinates are whole numbers here, unlike the Double ones in KKSGPSInfo.
     */
    private Long latitude;
    private Long longitude;
    private Integer speed;
    private Integer status;
    private Integer LBSLen;
    private Integer MCC;
    private Integer MNC;
    private Integer LAC;
    private Integer cellID;
    private Integer device;
    private Integer voltage;
    private Integer GSMSignal;
    private Integer language;
    private Long mileage;
}
