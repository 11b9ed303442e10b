/*
 * MainModule subclass carrying only a Long infoId.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9306 下发平台间报文请求
 */
@Data
public class EnterpriseHandleReq extends MainModule {
    private Long infoId;
}
