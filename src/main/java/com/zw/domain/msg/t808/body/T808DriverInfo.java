/*
 * Lombok data holder; time and validity are kept as strings, so their format rests on whatever
 * fills them.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x0702 驾驶员身份信息 */
@Data
public class T808DriverInfo extends T808MsgBody {
    private Integer status, icResult;
    private String time, driverName, certificationID, CAName, validity;
}
