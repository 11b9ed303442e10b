/*
 * Reads the ERI mask, the multi-point location block and the status values, then joins the rest
 * into peripheralData.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTERI 带外设的定时定位报告 */
public class FixedReportEIRRESP extends GvReport {
    public FixedReportEIRRESP() {
        super("ERIMask," + LOC + ",hourMeterCount,analogInput1,analogInput2,backupBatteryPercentage,deviceStatus,uartDeviceType,peripheralData...");
    }
}
