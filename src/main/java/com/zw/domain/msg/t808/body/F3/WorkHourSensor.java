/*
 * Working-hour sensor reading with method, position, continuous time, check data and wave value.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class WorkHourSensor {
    private Integer id, len, unusual, workInspectionMethod, workingPosition;
    private Long continueTime;
    private Double checkData, waveValue;
}
