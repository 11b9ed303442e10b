/*
 * SIM traffic item with ICCID, IMSI and IMEI, real and threshold traffic values, and coefficients.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class SimCrad {
    private Integer id, len, correctionCoefficient, forewarningCoefficient, hourThresholdValue;
    private Long dayRealValue, monthRealValue, trafficState, monthThresholdValue, dayThresholdValue;
    private String iccid, imsi, imei;
}
