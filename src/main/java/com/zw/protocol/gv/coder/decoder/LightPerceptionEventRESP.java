/*
 * Reads the light state followed by one position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTLSA 光感事件 */
public class LightPerceptionEventRESP extends GvReport {
    public LightPerceptionEventRESP() {
        super("lightState,#");
    }
}
