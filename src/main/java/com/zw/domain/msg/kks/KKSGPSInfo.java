/*
 * Decoded KKS position packet with time, satellite fix, cell identity, ACC and mileage, with
 * Lombok accessors.
 */
package com.zw.domain.msg.kks;

import lombok.Data;

/**
 * KKS 定位包
 */
@Data
public class KKSGPSInfo {
    private String time;
    private String uploadTime;
    private Integer satelliteNumber;
    private Double latitude;
    private Double longitude;
    private Double originalLatitude;
    private Double originalLongitude;
    private Integer locationType;
    private Integer speed;
    private Double direction;
    // T808 状态位
    private Long status;
    /**
     * Upper-case names such as MCC give Lombok accessors named getMCC and setMCC.
     */
    private Integer MCC;
    private Integer MNC;
    private Integer LAC;
    private Integer cellID;
    private Integer ACC;
    private Integer reportingModel;
    private Integer supplements;
    private Double mileage;
}
