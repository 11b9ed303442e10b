/*
 * MainModule subclass; ewaybillLength is stored apart from the ewaybillInfo string.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x120B/0x120D 电子运单
 */
@Data
public class ElectronicWaybill extends MainModule {
    private Integer ewaybillLength;
    private String ewaybillInfo;
}
