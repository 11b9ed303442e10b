/*
 * Reads one reserved field and one position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTSTC 内部电池停止充电 */
public class InternalBackupBatteryToStopChargRESP extends GvReport {
    public InternalBackupBatteryToStopChargRESP() {
        super("reserved,#");
    }
}
