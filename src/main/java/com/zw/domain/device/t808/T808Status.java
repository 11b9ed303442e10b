/*
 * Builds a T808 status word from four flag fields.
 */
package com.zw.domain.device.t808;

import lombok.Data;

/** T808 状态位：bit0 ACC，bit1 定位，bit2 纬度，bit3 经度；null 按 0 */
@Data
public class T808Status {
    private Integer acc, location, latitude, longitude;

    public Long getStatus() {
        // E.g. acc 1, location 1 and the others 0 give 0b11 = 3; any non-zero value counts as set.
        return bit(acc, 0) | bit(location, 1) | bit(latitude, 2) | bit(longitude, 3);
    }

    private static long bit(Integer v, int n) {
        return v != null && v != 0 ? 1L << n : 0L;
    }
}
