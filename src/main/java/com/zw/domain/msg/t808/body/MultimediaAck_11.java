/*
 * Lombok data holder; reissueIDs stays an untyped fastjson array whose element shape is set by
 * whatever fills it.
 */
package com.zw.domain.msg.t808.body;

import com.alibaba.fastjson.JSONArray;
import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8800 多媒体数据上传应答 */
@Data
public class MultimediaAck_11 extends T808MsgBody {
    private Integer msgSNACK, ID, sum;
    private JSONArray reissueIDs;
}
