/*
 * Reads the photo ID and a counted list of position groups.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTPHL 拍照位置 */
public class PhotoLocationRESP extends GvReport {
    public PhotoLocationRESP() {
        super("photoID,number,*");
    }
}
