/*
 * MainModule subclass giving infoId, the dutyman string and the result.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1306 下发平台间报文应答
 */
@Data
public class EnterpriseHandleAck extends MainModule {
    private Integer infoId;
    private String dutyman;
    private Integer result;
}
