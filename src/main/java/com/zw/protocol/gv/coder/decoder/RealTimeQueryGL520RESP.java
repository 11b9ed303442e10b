/*
 * Joins all report-specific fields into one comma-separated data value.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTDIF 查询设备信息 */
public class RealTimeQueryGL520RESP extends GvReport {
    public RealTimeQueryGL520RESP() {
        super("data...");
    }
}
