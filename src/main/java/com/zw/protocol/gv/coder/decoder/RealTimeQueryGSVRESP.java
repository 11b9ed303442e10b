/*
 * Reads the satellite count and joins the rest into satelliteInfo.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTGSV 查询可见卫星 */
public class RealTimeQueryGSVRESP extends GvReport {
    public RealTimeQueryGSVRESP() {
        super("satelliteNumber,satelliteInfo...");
    }
}
