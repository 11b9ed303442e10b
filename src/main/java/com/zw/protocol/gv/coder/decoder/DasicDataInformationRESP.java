/*
 * Reads a long fixed list of status fields. The repeated reserved names share one parm key, so
 * only the last reserved value survives.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTINF 基本信息 */
public class DasicDataInformationRESP extends GvReport {
    public DasicDataInformationRESP() {
        super("state,ICCID,CSQRSSI,CSQBER,externalPowerSupply,externalPowerVoltage,reserved,backupBatteryVoltage,charging,LEDOn,reserved,reserved,lastFixUTCTime,backupBatteryPercentage,reserved,reserved,reserved,timeZoneOffset,daylightSaving");
    }
}
