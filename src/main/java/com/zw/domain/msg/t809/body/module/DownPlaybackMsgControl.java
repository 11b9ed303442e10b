/*
 * MainModule subclass with controlType, fastTime and a Long dateTime.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9A02 远程录像回放控制
 */
@Data
public class DownPlaybackMsgControl extends MainModule {
    private Integer controlType;
    private Integer fastTime;
    private Long dateTime;
}
