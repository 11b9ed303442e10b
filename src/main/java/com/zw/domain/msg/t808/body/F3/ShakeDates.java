/*
 * Vibration item with ID, length and its ShakeDate samples.
 */
package com.zw.domain.msg.t808.body.F3;

import java.util.List;
import lombok.Data;

@Data
public class ShakeDates {
    private Integer id, len;
    private List<ShakeDate> shakeDate;
}
