/*
 * Reads nothing but one position group between the common fields.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTMPN/GTMPF/GTBTC/GTJDR 外部电源接通/断开, 开始充电, 干扰 */
public class ExternalPowerSupplyConnectionRESP extends GvReport {
    public ExternalPowerSupplyConnectionRESP() {
        super("#");
    }
}
