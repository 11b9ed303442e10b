/*
 * Callback command with a sign flag and the number to dial, via Lombok accessors.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8400 电话回拨 */
@Data
public class CallBack extends T808MsgBody {
    // 0 普通通话，1 监听
    private Integer sign;
    private String mobile;
}
