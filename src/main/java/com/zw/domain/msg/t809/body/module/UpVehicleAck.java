/*
 * MainModule subclass with a Long msgID and the result Integer.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1501/0x1503/0x1505 车辆监管应答
 */
@Data
public class UpVehicleAck extends MainModule {
    // 0x1503 应答的报文序号
    private Long msgID;
    private Integer result;
}
