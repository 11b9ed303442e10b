/*
 * Lombok data holder carrying only the errorCode Integer.
 */
package com.zw.domain.msg.t809.body;

import com.zw.domain.msg.t809.T809MsgBody;
import lombok.Data;

/**
 * 0x1007 主链路断开通知
 */
@Data
public class MainBreak extends T809MsgBody {
    private Integer errorCode;
}
