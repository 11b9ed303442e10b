/*
 * Fills only the shared leading fields plus sendTime and countNumber.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTPDP GPRS 连接建立 */
public class GPSCreateEventRESP extends GvReport {
    public GPSCreateEventRESP() {
        super("");
    }
}
