/*
 * Lombok data holder that also serves as one item of VideoResourcesList; alarm and fileSize are
 * Long, and times are strings.
 */
package com.zw.domain.msg.t808.video;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x9205 查询资源列表 / 0x1205 列表项 */
@Data
public class VideoResources extends T808MsgBody {
    private Integer channelNum, videoType, streamType, storageType;
    private String startTime, endTime;
    private Long alarm, fileSize;
}
