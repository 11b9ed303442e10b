/*
 * Lombok data holder for the acknowledged sequence number, message ID and result.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8001 平台通用应答 */
@Data
public class PlantGeAck extends T808MsgBody {
    private Integer msgSNACK, msgIDACK, regRet;
}
