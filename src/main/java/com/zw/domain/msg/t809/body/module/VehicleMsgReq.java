/*
 * MainModule subclass carrying only a Long msgSequence.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9503 下发车辆报文请求
 */
@Data
public class VehicleMsgReq extends MainModule {
    private Long msgSequence;
}
