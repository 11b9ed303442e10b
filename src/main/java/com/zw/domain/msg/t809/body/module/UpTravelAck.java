/*
 * MainModule subclass; traveldataLength is stored apart from the traveldataInfo bytes.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1504 上报车辆行驶记录
 */
@Data
public class UpTravelAck extends MainModule {
    private Integer commandType;
    private Integer traveldataLength;
    private byte[] traveldataInfo;
}
