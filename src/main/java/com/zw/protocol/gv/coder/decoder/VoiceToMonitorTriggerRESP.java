/*
 * Reads the monitor number followed by one position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTMON 语音监听 */
public class VoiceToMonitorTriggerRESP extends GvReport {
    public VoiceToMonitorTriggerRESP() {
        super("monitorNumber,#");
    }
}
