/*
 * Lombok data holder naming the first sequence number, a count and a fastjson array of reissueIDs.
 */
package com.zw.domain.msg.t808.body;

import com.alibaba.fastjson.JSONArray;
import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8003 补传分包请求 */
@Data
public class ReissueSubpackage extends T808MsgBody {
    private Integer initialMsgSN, sum;
    private JSONArray reissueIDs;
}
