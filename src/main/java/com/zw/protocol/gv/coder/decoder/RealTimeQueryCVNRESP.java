/*
 * Reads a single CANVersion field between the shared head and tail.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTCVN 查询 CAN 版本 */
public class RealTimeQueryCVNRESP extends GvReport {
    public RealTimeQueryCVNRESP() {
        super("CANVersion");
    }
}
