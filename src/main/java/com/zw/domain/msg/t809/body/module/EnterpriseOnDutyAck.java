/*
 * MainModule subclass; infoLength is stored as its own field beside the infoContent string.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1305 查岗应答
 */
@Data
public class EnterpriseOnDutyAck extends MainModule {
    private Integer infoId;
    private String dutyman;
    private Integer infoLength;
    private String infoContent;
}
