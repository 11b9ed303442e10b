/*
 * Reads the on-need and fix delay settings, the antenna type and state, and the last fix time.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTGPS 查询 GPS */
public class RealTimeQueryGPSRESP extends GvReport {
    public RealTimeQueryGPSRESP() {
        super("GPSOnNeed,GPSFixDelay,GPSAntennaType,GPSAntennaState,lastFixUTCTime");
    }
}
