/*
 * Reads the ignition-on duration, one position group, the hour meter and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTIGF 熄火 */
public class FlameOutEventRESP extends GvReport {
    public FlameOutEventRESP() {
        super("durationOfIgnitionOn,#,hourMeterCount,mileage");
    }
}
