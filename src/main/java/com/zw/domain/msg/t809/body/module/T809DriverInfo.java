/*
 * MainModule subclass holding four strings: driverName, driverId, licence and orgName.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x120A/0x120C 驾驶员身份信息
 */
@Data
public class T809DriverInfo extends MainModule {
    private String driverName;
    private String driverId;
    private String licence;
    private String orgName;
}
