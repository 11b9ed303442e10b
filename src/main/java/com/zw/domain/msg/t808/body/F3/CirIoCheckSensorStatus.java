/*
 * One status word in a CirIoCheckSensor list, held as a long.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class CirIoCheckSensorStatus {
    private Long ioStatus;
}
