/*
 * MainModule subclass carrying only the enterpriseInfo string.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1602 企业附加信息应答
 */
@Data
public class EnterpriseAddedAck extends MainModule {
    private String enterpriseInfo;
}
