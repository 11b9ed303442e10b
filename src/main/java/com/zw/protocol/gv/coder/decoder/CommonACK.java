/*
 * Reads only the serial number that sits between the common head and tail fields.
 */
package com.zw.protocol.gv.coder.decoder;

/** +ACK:GT* 通用应答 */
public class CommonACK extends GvReport {
    public CommonACK() {
        super("serialNumber");
    }
}
