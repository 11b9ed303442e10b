/*
 * One recorder block made of header integers and raw data bytes.
 */
package com.zw.domain.msg.t808.body;

import lombok.Data;

/** 行驶记录仪数据块 */
@Data
public class DriverRecord {
    // 起始字头 0xAA55
    private Integer tag, CW, len, keep;
    private byte[] data;
}
