/*
 * MainModule subclass wrapping one VehicleStatic, whose toString builds the key-value string.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1601 补报车辆静态信息
 */
@Data
public class ReCarInfo extends MainModule {
    private VehicleStatic vehicle;
}
