/*
 * Lombok data holder carrying only the reasonCode Integer.
 */
package com.zw.domain.msg.t809.body;

import com.zw.domain.msg.t809.T809MsgBody;
import lombok.Data;

/**
 * 0x1008 下级平台主动关闭链路通知
 */
@Data
public class BranchClose extends T809MsgBody {
    private Integer reasonCode;
}
