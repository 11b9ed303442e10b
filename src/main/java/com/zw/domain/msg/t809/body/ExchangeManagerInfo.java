/*
 * Pairs a MainVehicleInfo with an endTime primitive long, which defaults to 0 rather than null.
 */
package com.zw.domain.msg.t809.body;

import lombok.Data;

/**
 * 车辆定位信息交换记录
 */
@Data
public class ExchangeManagerInfo {
    private MainVehicleInfo info;
    private long endTime;
}
