/*
 * Groups cached positions for one vehicle, identified by plate number and color, as a list of
 * ReGpsInfo batches.
 */
package com.zw.domain.msg.t809;

import com.zw.domain.msg.t809.body.module.ReGpsInfo;
import java.util.List;
import lombok.Data;

/**
 * 主链路断开期间缓存的车辆定位, 登录后以0x1203补传
 */
@Data
public class ReUpGpsInfo {
    private String vehicleNo;
    private Integer vehicleColor;
    private List<ReGpsInfo> gpsInfoList;
}
