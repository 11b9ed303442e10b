/*
 * Load sensor reading with weights, AD values, status, unit and four reserved integers.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class LoadInfo {
    private Integer id, len, unusual, important, unit, status, countNum;
    private Integer reservedItem1, reservedItem2, reservedItem3, reservedItem4;
    private Double loadWeight, weight, weightAd, originalAd, floatAd;
}
