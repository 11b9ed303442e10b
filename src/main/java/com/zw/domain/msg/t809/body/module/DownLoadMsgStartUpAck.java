/*
 * MainModule subclass returning the result and the sessionId.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1B01 远程录像下载请求应答
 */
@Data
public class DownLoadMsgStartUpAck extends MainModule {
    private Integer result;
    private Integer sessionId;
}
