/*
 * Fuel level reading with temperatures, added and removed fuel, mass, percentage and height.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class OilMass {
    private Integer id, len, unusual, important, ADHeight;
    private Double oilTem, envTem, add, del, oilMass, percentage, oilHeight;
}
