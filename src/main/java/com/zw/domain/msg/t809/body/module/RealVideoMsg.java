/*
 * MainModule subclass naming the channelId and avitemType.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9802 主动请求停止实时音视频传输
 */
@Data
public class RealVideoMsg extends MainModule {
    private Integer channelId;
    private Integer avitemType;
}
