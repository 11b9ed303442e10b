/*
 * One directory entry, not a MainModule; the times and alarmType are Long, fileSize is an Integer,
 * and the remaining choices are Integers.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 音视频资源目录项(32字节)
 */
@Data
public class FileList {
    private Integer channelId;
    private Long startTine;
    private Long endTine;
    private Long alarmType;
    private Integer avitemType;
    private Integer streamType;
    private Integer memType;
    private Integer fileSize;
}
