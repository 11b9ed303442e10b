/*
 * MainModule subclass with commandType, Long begin and end times, and protocolType.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9504 上报车辆行驶记录请求
 */
@Data
public class UpTravelReq extends MainModule {
    private Integer commandType;
    private Long beginTime;
    private Long endTime;
    private Integer protocolType;
}
