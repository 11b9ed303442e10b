/*
 * Lombok data holder; each paramItems entry is a loose JSON object, and nothing here ties
 * parametersCount to the array's size.
 */
package com.zw.domain.msg.t808.body;

import com.alibaba.fastjson.JSONArray;
import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8103 设置终端参数 */
@Data
public class SetParam_11 extends T808MsgBody {
    private Integer packageSum, parametersCount;
    // 每项 paramId, paramLength, paramValue
    private JSONArray paramItems;
}
