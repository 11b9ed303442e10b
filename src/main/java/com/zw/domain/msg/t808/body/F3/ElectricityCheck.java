/*
 * Electricity reading with ID, length, alarm sign and five supply values as doubles.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class ElectricityCheck {
    private Integer id, len, alarmSign;
    private Double deviceElectricity, drivingElectricity, coldStorageElectricity, keep1Electricity, keep2Electricity;
}
