/*
 * Reads only the ICCID after the common fields.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTCID 查询 ICCID */
public class RealTimeQueryCIDRESP extends GvReport {
    public RealTimeQueryCIDRESP() {
        super("ICCID");
    }
}
