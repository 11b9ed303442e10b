/*
 * Reads the device type, firmware version and hardware version.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTVER 查询版本 */
public class RealTimeQueryVERRESP extends GvReport {
    public RealTimeQueryVERRESP() {
        super("deviceType,firmwareVersion,hardwareVersion");
    }
}
