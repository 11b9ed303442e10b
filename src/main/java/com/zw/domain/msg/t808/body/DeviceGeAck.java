/*
 * Generic reply holding the serial and ID being answered, plus a result code.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x0001 终端通用应答 / 0x1206 */
@Data
public class DeviceGeAck extends T808MsgBody {
    private Integer msgSNACK, answerIDACK, result;
}
