package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1602 企业附加信息应答
 */
@Data
public class EnterpriseAddedleAck extends MainModule {
    private String enterpriseInfo;
}
