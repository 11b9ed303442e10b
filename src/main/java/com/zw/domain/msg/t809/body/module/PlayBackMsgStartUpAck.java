/*
 * MainModule subclass returning the result with serverIp and serverPort.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1A01 远程录像回放请求应答
 */
@Data
public class PlayBackMsgStartUpAck extends MainModule {
    private String serverIp;
    private Integer serverPort;
    private Integer result;
}
