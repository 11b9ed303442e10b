/*
 * MainModule subclass carrying only the result Integer.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1802 主动请求停止实时音视频传输应答
 */
@Data
public class RealVideoEndAck extends MainModule {
    private Integer result;
}
