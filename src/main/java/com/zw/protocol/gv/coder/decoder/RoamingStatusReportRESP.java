/*
 * Reads the roaming state followed by one position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTRMD 漫游状态 */
public class RoamingStatusReportRESP extends GvReport {
    public RoamingStatusReportRESP() {
        super("roamingState,#");
    }
}
