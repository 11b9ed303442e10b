/*
 * I/O signal item with ID, length, abnormal flag and four signal values.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class IoSignalData {
    private Integer id, len, unusual, signal0, signal1, signal2, signal3;
}
