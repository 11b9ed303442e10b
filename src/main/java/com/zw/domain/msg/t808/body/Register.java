/*
 * Lombok data holder splitting a registration into numeric region and color codes and string
 * identity fields.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x0100 终端注册 */
@Data
public class Register extends T808MsgBody {
    private Integer provinceId, cityId, plateColor;
    private String manufacturerId, deviceType, deviceImei, plateLicense;
}
