/*
 * MainModule subclass; gnssCnt is stored apart from gpsList, and nothing here keeps the two equal.
 */
package com.zw.domain.msg.t809.body.module;

import java.util.List;
import lombok.Data;

/**
 * 0x1203 车辆定位信息自动补报
 */
@Data
public class ReGpsInfo extends MainModule {
    private Integer gnssCnt;
    private List<VehicleGps> gpsList;
}
