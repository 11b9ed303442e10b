/*
 * MainModule subclass pairing a sessionId with a percent Integer.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1B04 远程录像下载进度通知
 */
@Data
public class DownLoadMsgProgressInform extends MainModule {
    private Integer sessionId;
    private Integer percent;
}
