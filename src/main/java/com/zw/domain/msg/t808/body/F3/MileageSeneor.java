/*
 * Mileage sensor reading with ID, length, abnormal flag, mileage and speed.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class MileageSeneor {
    private Integer id, len, unusual;
    private Double mileage, speed;
}
