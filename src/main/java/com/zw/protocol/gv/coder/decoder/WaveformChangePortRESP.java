/*
 * Reads the wave output ID and state, one position group and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTDOS 输出口波形变化 */
public class WaveformChangePortRESP extends GvReport {
    public WaveformChangePortRESP() {
        super("waveOutputID,waveOutputState,#,mileage");
    }
}
