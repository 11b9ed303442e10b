/*
 * Lombok data holder pairing the acknowledged sequence number and result with the returned
 * authCode string.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8100 终端注册应答 */
@Data
public class RegisterAck extends T808MsgBody {
    private Integer msgSNACK, result;
    private String authCode;
}
