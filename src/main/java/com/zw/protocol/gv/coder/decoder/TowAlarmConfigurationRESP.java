/*
 * Decodes with the shared multi-point location layout only.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTTOW/DIS/IOB/GEO/SPD/SOS/RTL/DOG/IGL/HBM 定位报告 */
public class TowAlarmConfigurationRESP extends GvReport {
    public TowAlarmConfigurationRESP() {
        super(LOC);
    }
}
