/*
 * I/O check sensor reading with counts, plus lists of status and abnormal words.
 */
package com.zw.domain.msg.t808.body.F3;

import java.util.List;
import lombok.Data;

@Data
public class CirIoCheckSensor {
    private Integer id, len, unusual, important, ioCount, abnormal, ioBitCount;
    private List<CirIoCheckSensorStatus> statusList;
    private List<CirIoCheckSensorAbnormal> abnormalList;
}
