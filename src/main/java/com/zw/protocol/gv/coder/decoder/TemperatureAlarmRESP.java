/*
 * Reads the alarm ID, type and temperature, then the counted position groups and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTTMP 温度报警 */
public class TemperatureAlarmRESP extends GvReport {
    public TemperatureAlarmRESP() {
        super("TMPID,alarmType,temperature,reportID,reportType,number,*,mileage");
    }
}
