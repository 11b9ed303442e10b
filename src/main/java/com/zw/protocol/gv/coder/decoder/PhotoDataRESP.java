/*
 * Reads the photo ID and package counters, then joins the rest into photoData.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTPHD 照片数据 */
public class PhotoDataRESP extends GvReport {
    public PhotoDataRESP() {
        super("photoID,packageTotal,packageIndex,photoData...");
    }
}
