/*
 * Reads the report type and the counted position groups, then joins the rest into uartData.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTUDT 串口数据透传 */
public class UartDataTransferRESP extends GvReport {
    public UartDataTransferRESP() {
        super("reportType,number,*,uartData...");
    }
}
