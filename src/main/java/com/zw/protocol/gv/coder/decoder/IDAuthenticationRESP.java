/*
 * Reads the ID number, report type, one position group and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTIDA 身份认证 */
public class IDAuthenticationRESP extends GvReport {
    public IDAuthenticationRESP() {
        super("IDNumber,reportType,#,mileage");
    }
}
