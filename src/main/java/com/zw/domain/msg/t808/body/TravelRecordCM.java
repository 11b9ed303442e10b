/*
 * Lombok data holder with Long begin and end times and a DriverRecord payload in data.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8700 行驶记录数据采集命令 */
@Data
public class TravelRecordCM extends T808MsgBody {
    private Integer cw, protocolType;
    private Long beginTime, endTime;
    private DriverRecord data;
}
