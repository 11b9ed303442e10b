/*
 * One vibration sample with rate, duration and engine state.
 */
package com.zw.domain.msg.t808.body.F3;

import lombok.Data;

@Data
public class ShakeDate {
    private Long shakeRate, duration, engineState;
}
