/*
 * Uses the shared multi-point layout: voltage, report ID and type, counted position groups, then
 * mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTCTN 连续定位报告 */
public class ContinuousModeReportingRESP extends GvReport {
    public ContinuousModeReportingRESP() {
        super(LOC);
    }
}
