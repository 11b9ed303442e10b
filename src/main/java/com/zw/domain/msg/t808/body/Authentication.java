/*
 * Carries the auth code the terminal presents, with Lombok accessors.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x0102 终端鉴权 */
@Data
public class Authentication extends T808MsgBody {
    private String authCode;
}
