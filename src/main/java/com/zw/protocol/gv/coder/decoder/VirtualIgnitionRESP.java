/*
 * Reads a reserved field, report type, ignition-off duration, one position group, the hour meter
 * and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTVGN 虚拟点火 */
public class VirtualIgnitionRESP extends GvReport {
    public VirtualIgnitionRESP() {
        super("reserved,reportType,durationOfIgnitionOff,#,hourMeterCount,mileage");
    }
}
