/*
 * Reads a reserved field, report type, ignition-on duration, one position group, the hour meter
 * and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTVGF 虚拟熄火 */
public class VirtualFlameoutRESP extends GvReport {
    public VirtualFlameoutRESP() {
        super("reserved,reportType,durationOfIgnitionOn,#,hourMeterCount,mileage");
    }
}
