/*
 * MainModule subclass with channelId, avitemType, streamType, memType and Long start and end
 * times.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9A01 远程录像回放请求
 */
@Data
public class PlayBackMsgStartUp extends MainModule {
    private Integer channelId;
    private Integer avitemType;
    private Integer streamType;
    private Integer memType;
    private Long playBackStartTine;
    private Long playBackEndTine;
}
