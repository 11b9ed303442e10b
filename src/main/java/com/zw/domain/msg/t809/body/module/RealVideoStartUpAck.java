/*
 * MainModule subclass returning the result, serverIp and serverPort.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1801 实时音视频请求应答
 */
@Data
public class RealVideoStartUpAck extends MainModule {
    private Integer result;
    private String serverIp;
    private Integer serverPort;
}
