/*
 * Reads the signal status, satellite count, state, a reserved field and one position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTGSS GPS 信号状态 */
public class GPSSignalStateRESP extends GvReport {
    public GPSSignalStateRESP() {
        super("GPSSignalStatus,satelliteNumber,state,reserved,#");
    }
}
