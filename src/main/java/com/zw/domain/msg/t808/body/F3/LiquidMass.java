/*
 * Liquid-level reading with temperatures, added and removed amounts, capacity, percentage and
 * height.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class LiquidMass {
    private Integer id, len, unusual, important, adHeight;
    private Long oilTem, envTem;
    private Double add, del, capacity, percentage, height;
}
