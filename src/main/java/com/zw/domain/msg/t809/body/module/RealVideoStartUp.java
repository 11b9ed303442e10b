/*
 * MainModule subclass with channelId, avitemType and the authorizeCode string.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9801 实时音视频请求
 */
@Data
public class RealVideoStartUp extends MainModule {
    private Integer channelId;
    private Integer avitemType;
    private String authorizeCode;
}
