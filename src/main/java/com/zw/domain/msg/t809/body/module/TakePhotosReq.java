/*
 * MainModule subclass carrying lensId and size Integers.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x9502 车辆拍照请求
 */
@Data
public class TakePhotosReq extends MainModule {
    private Integer lensId;
    private Integer size;
}
