/*
 * Driver-assistance additional item with warning ID and event, level, road marking, front-vehicle
 * data and related media.
 */
package com.zw.domain.msg.t808.body;

import java.util.List;
import lombok.Data;

/** 附加信息 0xE1 驾驶辅助 */
@Data
public class DriveAssistInfo {
    private Long warnId, alarmEvent;
    private Integer level, roadMarkings, roadMarkingsData, mediaCount;
    private Double frontVehicleSpeed, frontVehicleDistance;
    private List<MediaInfo> mediaInfo;
}
