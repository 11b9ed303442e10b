/*
 * MainModule subclass carrying the sessionId and a type Integer.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9B03 远程录像下载控制
 */
@Data
public class DownLoadMsgControl extends MainModule {
    private Integer sessionId;
    private Integer type;
}
