/*
 * Reads a reserved field, the idle duration, one position group and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTIDF 退出怠速 */
public class OutIdleEventFiresRESP extends GvReport {
    public OutIdleEventFiresRESP() {
        super("reserved,durationOfIdle,#,mileage");
    }
}
