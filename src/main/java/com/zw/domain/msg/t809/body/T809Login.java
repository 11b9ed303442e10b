/*
 * Lombok data holder with userID and password, plus downLinkIp and downLinkPort.
 */
package com.zw.domain.msg.t809.body;

import com.zw.domain.msg.t809.T809MsgBody;
import lombok.Data;

/**
 * 0x1001 主链路登录请求
 */
@Data
public class T809Login extends T809MsgBody {
    private Integer userID;
    private String password;
    private String downLinkIp;
    private Integer downLinkPort;
}
