/*
 * MainModule subclass; infoLength is stored apart from infoContent, and warnTime is a Long.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1402 上报报警信息
 */
@Data
public class UpWarn extends MainModule {
    private Integer warnSrc;
    private Integer warnType;
    private Long warnTime;
    private Integer infoId;
    private Integer infoLength;
    private String infoContent;
}
