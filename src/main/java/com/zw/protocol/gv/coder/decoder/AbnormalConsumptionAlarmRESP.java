/*
 * Reads the report type, previous and current fuel levels, one position group and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTFLA 油量异常 */
public class AbnormalConsumptionAlarmRESP extends GvReport {
    public AbnormalConsumptionAlarmRESP() {
        super("reportType,previousFuelLevel,currentFuelLevel,#,mileage");
    }
}
