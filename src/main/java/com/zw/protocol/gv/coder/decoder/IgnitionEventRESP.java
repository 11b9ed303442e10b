/*
 * Reads the ignition-off duration, one position group, the hour meter and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTIGN 点火 */
public class IgnitionEventRESP extends GvReport {
    public IgnitionEventRESP() {
        super("durationOfIgnitionOff,#,hourMeterCount,mileage");
    }
}
