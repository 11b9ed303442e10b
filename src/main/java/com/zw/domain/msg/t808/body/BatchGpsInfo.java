/*
 * Batch upload body with a count, a type, a JSON array of position entries and a swiftNumber
 * string.
 */
package com.zw.domain.msg.t808.body;

import com.alibaba.fastjson.JSONArray;
import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x0704 定位数据批量上传 */
@Data
public class BatchGpsInfo extends T808MsgBody {
    private Integer count, type;
    // 每项 {"body": 位置信息}
    private JSONArray gpsInfos;
    private String swiftNumber;
}
