package com.zw.domain.msg;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 位置存储信息（Redis 缓存、ZMQ 入库）：位置信息加定位时间戳、里程和完整位置消息体
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LocationStromInfo extends LocationInfo {
    /** 定位时间，秒 */
    private Long vtime;
    /** 附加信息 0x01 里程（km） */
    private Double mileage;
    /** 完整 808 位置消息体（含传感器数据）JSON */
    private String gpsInfo;
}
