/*
 * Pass-through body to send, with type, item count, sensor data as JSON and raw bytes, via Lombok
 * accessors.
 */
package com.zw.domain.msg.t808.F3;

import com.alibaba.fastjson.JSONArray;
import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8900 透传下发 */
@Data
public class PenetrateDown_13 extends T808MsgBody {
    private Integer type, sum;
    private JSONArray sensorDatas;
    private byte[] data;
}
