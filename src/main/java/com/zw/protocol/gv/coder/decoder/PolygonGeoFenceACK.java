/*
 * Reads the polygon fence ID and the acknowledged serial number.
 */
package com.zw.protocol.gv.coder.decoder;

/** +ACK:GTPEO 多边形围栏应答 */
public class PolygonGeoFenceACK extends GvReport {
    public PolygonGeoFenceACK() {
        super("PEOID,serialNumber");
    }
}
