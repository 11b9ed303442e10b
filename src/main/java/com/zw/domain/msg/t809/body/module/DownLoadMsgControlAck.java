/*
 * MainModule subclass pairing a sessionId with its result Integer.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1B03/0x1B05 远程录像下载控制应答
 */
@Data
public class DownLoadMsgControlAck extends MainModule {
    private Integer sessionId;
    private Integer result;
}
