/*
 * Reads only the serial number after the common fields.
 */
package com.zw.protocol.gv.coder.decoder;

/** +ACK:GTHBD/GTHBM/GTHMC 心跳等应答 */
public class HeartbeatInformationACK extends GvReport {
    public HeartbeatInformationACK() {
        super("serialNumber");
    }
}
