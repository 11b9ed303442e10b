/*
 * Lombok data holder carrying only the result Integer.
 */
package com.zw.domain.msg.t809.body;

import com.zw.domain.msg.t809.T809MsgBody;
import lombok.Data;

/**
 * 0x9002 从链路连接应答
 */
@Data
public class BranchConnectionAck extends T809MsgBody {
    private Integer result;
}
