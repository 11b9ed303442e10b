/*
 * MainModule subclass; startTine, endTine and alarmType are Long, authorizeCode is a string, and
 * the channel and type choices are Integers.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9B01 远程录像下载请求
 */
@Data
public class DownLoadMsgStartUp extends MainModule {
    private Integer channelId;
    private Long startTine;
    private Long endTine;
    private Long alarmType;
    private Integer avitemType;
    private Integer streamType;
    private Integer memType;
    private String authorizeCode;
}
