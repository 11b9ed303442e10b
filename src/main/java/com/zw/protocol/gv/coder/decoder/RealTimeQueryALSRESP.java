/*
 * Joins every field after the device name into a single configuration value.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTALS 查询配置 */
public class RealTimeQueryALSRESP extends GvReport {
    public RealTimeQueryALSRESP() {
        super("configuration...");
    }
}
