/*
 * Base-station cell data with Lombok accessors; KKS multi-station packets carry a list of these.
 */
package com.zw.domain.db;

import lombok.Data;

/**
 * 基站信息
 */
@Data
public class LBSInfo {
    private Integer countryCode;
    private Integer mnc;
    private Integer areaCode;
    private Integer cellId;
    private Integer signalStrength;
}
