/*
 * Cell record fields with Lombok accessors; LbsData holds a list of these.
 */
package com.zw.domain.msg.t808.body;

import lombok.Data;

/** 基站信息 */
@Data
public class LBSMsg {
    private Integer MCC, MNC, LAC, CI, channelNum, stationNum, dbm, c1, c2, power, minLevel, tch, ta, rxqsub, rxqfull;
}
