/*
 * Decodes with the shared multi-point location layout and adds no fields of its own.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTEPS/GTAIS 外部电源/模拟输入报警 */
public class ExternalPowerSupplyMonitorRESP extends GvReport {
    public ExternalPowerSupplyMonitorRESP() {
        super(LOC);
    }
}
