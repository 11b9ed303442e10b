/*
 * Reads the report mask and joins the remaining fields into data.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTEXP 查询扩展信息 */
public class RealTimeQueryEXPRESP extends GvReport {
    public RealTimeQueryEXPRESP() {
        super("reportMask,data...");
    }
}
