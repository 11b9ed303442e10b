/*
 * Query reply holding the answered serial and a full T808GpsInfo position.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x0201 位置信息查询应答 */
@Data
public class GpsInfoAck extends T808MsgBody {
    private Integer msgSNACK;
    private T808GpsInfo gpsInfo;
}
