/*
 * Lombok data holder for one upload: numeric codes, an embedded T808GpsInfo body and the raw data
 * bytes.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x0801 多媒体数据上传 */
@Data
public class MultimediaData extends T808MsgBody {
    private Long ID;
    private Integer type, formatCode, eventCode, wayID;
    private T808GpsInfo gpsInfo;
    private byte[] data;
}
