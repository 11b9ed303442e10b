/*
 * MainModule subclass carrying only the monitorTel string.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9501 车辆单向监听请求
 */
@Data
public class MonitorReq extends MainModule {
    private String monitorTel;
}
