/*
 * Joins every report-specific field into one configuration value.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTALL 查询全部配置 */
public class RealtimeQueryRESP extends GvReport {
    public RealtimeQueryRESP() {
        super("configuration...");
    }
}
