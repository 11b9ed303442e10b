/*
 * MainModule subclass carrying only a Long infoId.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9305 查岗请求
 */
@Data
public class EnterpriseOnDutyReq extends MainModule {
    private Long infoId;
}
