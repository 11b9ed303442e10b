/*
 * Lombok data holder carrying only the verifyCode Integer.
 */
package com.zw.domain.msg.t809.body;

import com.zw.domain.msg.t809.T809MsgBody;
import lombok.Data;

/**
 * 0x9001 从链路连接请求
 */
@Data
public class BranchConnectReq extends T809MsgBody {
    private Integer verifyCode;
}
