/*
 * Lombok data holder carrying the verifyCode; it has the same shape as the connect request.
 */
package com.zw.domain.msg.t809.body;

import com.zw.domain.msg.t809.T809MsgBody;
import lombok.Data;

/**
 * 0x9003 从链路注销请求
 */
@Data
public class BranchLogout extends T809MsgBody {
    private Integer verifyCode;
}
