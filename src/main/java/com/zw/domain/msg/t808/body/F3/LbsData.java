/*
 * Base-station item with settings, status, start time and a list of cell records.
 */
package com.zw.domain.msg.t808.body.F3;

import com.zw.domain.msg.t808.body.LBSMsg;
import java.util.List;
import lombok.Data;

@Data
public class LbsData {
    private Integer id, len, version, pattern, timeCount, status, count;
    private Long frequency;
    private String startTime;
    private List<LBSMsg> lbsMsg;
}
