/*
 * MainModule subclass with an Integer supervisionId and the result.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1401 报警督办应答
 */
@Data
public class SupervisionAck extends MainModule {
    private Integer supervisionId;
    private Integer result;
}
