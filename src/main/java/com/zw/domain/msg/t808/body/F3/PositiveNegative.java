/*
 * Rotation reading with spin state, direction and speed, and winch time and counter values.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class PositiveNegative {
    private Integer id, len, unusual, importent, spinState;
    private Long spinDirection, spinSpeed, winchTime, winchCounter, winchRotateTime;
}
