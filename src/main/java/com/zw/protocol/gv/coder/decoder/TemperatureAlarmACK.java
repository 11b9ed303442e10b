/*
 * Reads the temperature alarm ID and the acknowledged serial number.
 */
package com.zw.protocol.gv.coder.decoder;

/** +ACK:GTTMP 温度报警应答 */
public class TemperatureAlarmACK extends GvReport {
    public TemperatureAlarmACK() {
        super("TMPID,serialNumber");
    }
}
