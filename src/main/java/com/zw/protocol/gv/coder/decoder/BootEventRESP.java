/*
 * Has no fields of its own, so only the shared leading and trailing fields are filled.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTPNA/GTPFA 开机/关机 */
public class BootEventRESP extends GvReport {
    public BootEventRESP() {
        super("");
    }
}
