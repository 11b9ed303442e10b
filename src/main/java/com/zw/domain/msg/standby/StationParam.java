/*
 * Base-station location settings held as three integers and two time strings, with Lombok
 * accessors.
 */
package com.zw.domain.msg.standby;

import lombok.Data;

/** 基站定位参数 (参数 0xF308) */
@Data
public class StationParam {
    private Integer locationPattern, locationNumber, locationTimeNum;
    private String requiteTime, locationTime;
}
