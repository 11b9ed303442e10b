/*
 * One Wi-Fi entry; GouldUtil rewrites mac a1b2c3 as a1:b2:c3 and appends rssi.
 */
package com.zw.domain.msg.t808.body;

import lombok.Data;

@Data
public class WiFiMsg {
    private String mac;
    private Integer rssi;
}
