/*
 * Wi-Fi item with versions, electricity, csq, count and a WiFiMsg list.
 */
package com.zw.domain.msg.t808.body.F3;

import com.zw.domain.msg.t808.body.WiFiMsg;
import java.util.List;
import lombok.Data;

@Data
public class WifisData {
    private Integer id, len, paramVersion, electricity, csq, count;
    private String terminalVersion;
    private List<WiFiMsg> wiFiMsg;
}
