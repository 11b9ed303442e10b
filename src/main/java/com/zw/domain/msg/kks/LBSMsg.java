/*
 * Decoded KKS multi-station packet with a timestamp, a cell list and two integer fields, with
 * Lombok accessors.
 */
package com.zw.domain.msg.kks;

import com.zw.domain.db.LBSInfo;
import java.util.List;
import lombok.Data;

/**
 * KKS 多基站信息包
 */
@Data
public class LBSMsg {
    private String time;
    private List<LBSInfo> lbsInfos;
    private Integer leadTime;
    private Integer language;
}
