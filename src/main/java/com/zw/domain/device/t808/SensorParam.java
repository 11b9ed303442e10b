/*
 * Peripheral polling parameters held as four integers, with Lombok accessors.
 */
package com.zw.domain.device.t808;

import lombok.Data;

/** 外设轮询参数 */
@Data
public class SensorParam {
    private Integer peripheralID, peripheralMsgLen, pollingTime, dataMsgLen;
}
