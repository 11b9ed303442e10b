/*
 * Reads the antenna type and state, then one twelve-field position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTANT GPS 天线状态变化 */
public class ExternalGPSAntennaStateChangeRESP extends GvReport {
    public ExternalGPSAntennaStateChangeRESP() {
        super("GPSAntennaType,GPSAntennaState,#");
    }
}
