/*
 * Reads the serial peripheral type and its version.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTUVN 查询串口外设版本 */
public class RealTimeQueryUVNRESP extends GvReport {
    public RealTimeQueryUVNRESP() {
        super("uartDeviceType,uartDeviceVersion");
    }
}
