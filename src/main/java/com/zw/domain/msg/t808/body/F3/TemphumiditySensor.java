/*
 * Same field set as TemperaureSensor, kept as a separate type.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class TemphumiditySensor {
    private Integer id, len, unusual, importent, temperature, highLow;
    private Long outTime;
}
