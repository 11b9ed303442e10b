/*
 * Lombok data holder of seven Integer control fields, each null until set.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8500 车辆控制 */
@Data
public class VehicleController extends T808MsgBody {
    private Integer sign, type, sensorId, controlBits, controlStauts, ioControl, controlTime;
}
