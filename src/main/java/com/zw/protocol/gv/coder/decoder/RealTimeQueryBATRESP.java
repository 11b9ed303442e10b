/*
 * Reads the external supply state and voltage, the backup battery voltage and percentage, and the
 * charging and LED flags.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTBAT 查询电池 */
public class RealTimeQueryBATRESP extends GvReport {
    public RealTimeQueryBATRESP() {
        super("externalPowerSupply,externalPowerVoltage,backupBatteryVoltage,backupBatteryPercentage,charging,LEDOn");
    }
}
