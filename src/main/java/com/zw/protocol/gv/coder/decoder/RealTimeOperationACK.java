/*
 * Reads the sub-command and the acknowledged serial number.
 */
package com.zw.protocol.gv.coder.decoder;

/** +ACK:GTRTO 实时操作应答 */
public class RealTimeOperationACK extends GvReport {
    public RealTimeOperationACK() {
        super("subCommand,serialNumber");
    }
}
