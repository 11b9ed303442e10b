/*
 * MainModule subclass; photoLen is stored apart from the photo byte array, and gnssData is a
 * VehicleGps.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1502 车辆拍照应答
 */
@Data
public class TakePhotosAck extends MainModule {
    private Integer photoRspFlag;
    private VehicleGps gnssData;
    private Integer lensId;
    private Integer photoLen;
    private Integer sizeType;
    private Integer type;
    private byte[] photo;
}
