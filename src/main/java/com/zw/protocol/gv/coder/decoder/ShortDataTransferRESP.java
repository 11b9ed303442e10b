/*
 * Joins all transferred fields into one comma-separated data value.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTDAT 短数据透传 */
public class ShortDataTransferRESP extends GvReport {
    public ShortDataTransferRESP() {
        super("data...");
    }
}
