/*
 * MainModule subclass carrying only the result Integer.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9207 申请交换指定车辆定位信息应答
 */
@Data
public class ExchangeVehicleAck extends MainModule {
    private Integer result;
}
