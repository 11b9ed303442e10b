/*
 * Lombok data holder; areaSum and the areaParams fastjson array are separate fields that nothing
 * here keeps equal.
 */
package com.zw.domain.msg.t808.body;

import com.alibaba.fastjson.JSONArray;
import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8602 设置矩形区域 */
@Data
public class SetRectangleArea_13 extends T808MsgBody {
    private Integer setParam, areaSum;
    private JSONArray areaParams;
}
