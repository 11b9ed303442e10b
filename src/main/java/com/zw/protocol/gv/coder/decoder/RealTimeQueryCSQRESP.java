/*
 * Reads the two signal quality values, RSSI and BER.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTCSQ 查询信号强度 */
public class RealTimeQueryCSQRESP extends GvReport {
    public RealTimeQueryCSQRESP() {
        super("CSQRSSI,CSQBER");
    }
}
