/*
 * Extends the multi-point location block with the hour meter, two analog inputs, battery
 * percentage and device status.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTFRI 定时定位报告 */
public class FixedReportInformationRESP extends GvReport {
    public FixedReportInformationRESP() {
        super(LOC + ",hourMeterCount,analogInput1,analogInput2,backupBatteryPercentage,deviceStatus");
    }
}
