/*
 * Reads a reserved field, report type, a counted list of position groups and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTVGL 虚拟点火定位报告 */
public class VirtualIgnitionFlameoutRESP extends GvReport {
    public VirtualIgnitionFlameoutRESP() {
        super("reserved,reportType,number,*,mileage");
    }
}
