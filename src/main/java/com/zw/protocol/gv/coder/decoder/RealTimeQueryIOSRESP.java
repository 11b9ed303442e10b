/*
 * Reads the digital input and output states and both analog input values.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTIOS 查询 IO 状态 */
public class RealTimeQueryIOSRESP extends GvReport {
    public RealTimeQueryIOSRESP() {
        super("digitalInput,digitalOutput,analogInput1,analogInput2");
    }
}
