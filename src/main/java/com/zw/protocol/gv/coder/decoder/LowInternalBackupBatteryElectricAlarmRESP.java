/*
 * Reads the backup battery voltage followed by one position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTBPL 内部电池低电 */
public class LowInternalBackupBatteryElectricAlarmRESP extends GvReport {
    public LowInternalBackupBatteryElectricAlarmRESP() {
        super("backupBatteryVoltage,#");
    }
}
