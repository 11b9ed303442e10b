/*
 * Reads the calling number followed by one position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTLBC 呼入定位 */
public class GlobalConfigurationRESP extends GvReport {
    public GlobalConfigurationRESP() {
        super("callNumber,#");
    }
}
