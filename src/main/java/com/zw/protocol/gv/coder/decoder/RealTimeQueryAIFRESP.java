/*
 * Reads the APN settings, ICCID, the two signal quality values and the network type, in that
 * order.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTAIF 查询 APN 信息 */
public class RealTimeQueryAIFRESP extends GvReport {
    public RealTimeQueryAIFRESP() {
        super("APN,APNUserName,APNPassword,ICCID,CSQRSSI,CSQBER,networkType");
    }
}
