/*
 * MainModule subclass carrying only the result Integer.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1A02 远程录像回放控制应答
 */
@Data
public class PlayBackMsgControlAck extends MainModule {
    private Integer result;
}
