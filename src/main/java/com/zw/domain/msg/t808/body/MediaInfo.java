/*
 * One media entry with SIM, time, alarm ident, type and serial number.
 */
package com.zw.domain.msg.t808.body;

import lombok.Data;

@Data
public class MediaInfo {
    private String simcardNumber, time;
    private Integer alarmIdent, multiType, serialNumber, reserve;
}
