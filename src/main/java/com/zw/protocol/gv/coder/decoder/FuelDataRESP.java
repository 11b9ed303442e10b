/*
 * Reads the fuel level, a counted list of position groups and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTFSD 油量数据 */
public class FuelDataRESP extends GvReport {
    public FuelDataRESP() {
        super("reportType,fuelLevel,number,*,mileage");
    }
}
