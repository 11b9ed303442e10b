/*
 * Reads the cell identifiers and received level, with no position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTLBS 基站定位 */
public class LBSCommunityInformationRESP extends GvReport {
    public LBSCommunityInformationRESP() {
        super("MCC,MNC,LAC,cellID,RxLevel");
    }
}
