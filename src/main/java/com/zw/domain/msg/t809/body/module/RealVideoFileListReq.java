/*
 * MainModule subclass sharing most field names with FileList, with alarm in place of alarmType and
 * an added authorizeCode string.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9902 查询音视频资源目录请求
 */
@Data
public class RealVideoFileListReq extends MainModule {
    private Integer channelId;
    private Long startTime;
    private Long endTime;
    private Long alarm;
    private Integer avitemType;
    private Integer streamType;
    private Integer memType;
    private String authorizeCode;
}
