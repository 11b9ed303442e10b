/*
 * Fuel consumption reading with total, instant, oil temperature and time delta.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class OilExpend {
    private Integer id, len, unusual;
    private Double allExpend, oilTem, momentExpend, deltaTime;
}
