/*
 * MainModule subclass; startTime and endTime are primitive longs, so they default to 0.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1207/0x1209 申请/取消交换指定车辆定位信息
 */
@Data
public class ExchangeVehicleReq extends MainModule {
    private long startTime;
    private long endTime;
}
