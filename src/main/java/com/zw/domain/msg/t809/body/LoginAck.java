/*
 * Lombok data holder pairing the login result with the returned verifyCode.
 */
package com.zw.domain.msg.t809.body;

import com.zw.domain.msg.t809.T809MsgBody;
import lombok.Data;

/**
 * 0x1002 主链路登录应答
 */
@Data
public class LoginAck extends T809MsgBody {
    private Integer result;
    private Integer verifyCode;
}
