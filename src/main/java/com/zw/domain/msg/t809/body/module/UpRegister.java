/*
 * MainModule subclass holding four strings: producerId, terminalModelType, terminalId and
 * terminalSimcode.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1201 上传车辆注册信息
 */
@Data
public class UpRegister extends MainModule {
    private String producerId;
    private String terminalModelType;
    private String terminalId;
    private String terminalSimcode;
}
