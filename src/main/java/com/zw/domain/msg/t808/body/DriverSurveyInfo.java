/*
 * Driver-monitoring item with warning ID and event, level, fatigue level and related media.
 */
package com.zw.domain.msg.t808.body;

import java.util.List;
import lombok.Data;

/** 附加信息 0xE2 驾驶员状态监测 */
@Data
public class DriverSurveyInfo {
    private Long warnId, alarmEvent;
    private Integer level, fatigueLevel, mediaCount;
    private List<MediaInfo> mediaInfo;
}
