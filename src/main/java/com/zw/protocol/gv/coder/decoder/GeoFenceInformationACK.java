/*
 * Reads the fence ID and the serial number being acknowledged.
 */
package com.zw.protocol.gv.coder.decoder;

/** +ACK:GTGEO 地理围栏应答 */
public class GeoFenceInformationACK extends GvReport {
    public GeoFenceInformationACK() {
        super("GEOID,serialNumber");
    }
}
