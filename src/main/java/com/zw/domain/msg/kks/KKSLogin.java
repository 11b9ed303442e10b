/*
 * Decoded KKS login with device number and time zone, with Lombok accessors.
 */
package com.zw.domain.msg.kks;

import lombok.Data;

/**
 * KKS 登录包
 */
@Data
public class KKSLogin {
    private String deviceNumber;
    // 设备识别码
    private Integer identification;
    private Integer timeZone;
}
