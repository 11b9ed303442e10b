/*
 * Reads the fix type and joins all of the following fields into cellInfo.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTGSM 基站信息 */
public class GSMCommunityInformationRESP extends GvReport {
    public GSMCommunityInformationRESP() {
        super("fixType,cellInfo...");
    }
}
