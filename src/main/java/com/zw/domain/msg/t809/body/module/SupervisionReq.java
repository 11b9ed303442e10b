/*
 * MainModule subclass carrying only a Long supervisionId.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9401 报警督办请求
 */
@Data
public class SupervisionReq extends MainModule {
    private Long supervisionId;
}
