/*
 * Reads the IO bind group ID and the acknowledged serial number.
 */
package com.zw.protocol.gv.coder.decoder;

/** +ACK:GTIOB IO 绑定应答 */
public class IOPortBindACK extends GvReport {
    public IOPortBindACK() {
        super("IOBindGroupID,serialNumber");
    }
}
