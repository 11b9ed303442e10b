/*
 * Reads the time zone offset and the daylight saving flag.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTTMZ 查询时区 */
public class RealTimeQueryTMZRESP extends GvReport {
    public RealTimeQueryTMZRESP() {
        super("timeZoneOffset,daylightSaving");
    }
}
