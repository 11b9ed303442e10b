/*
 * Recorder upload with the answered serial, a cw value and raw data bytes.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x0700 行驶记录数据上传 */
@Data
public class DriverRecordUpload_13 extends T808MsgBody {
    private Integer msgSNACK, cw;
    private byte[] datas;
}
