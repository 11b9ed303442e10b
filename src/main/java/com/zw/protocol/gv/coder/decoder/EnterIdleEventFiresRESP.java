/*
 * Reads one reserved field, one position group and mileage.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTIDN/GTSTR/GTSTP/GTLSP 进入怠速, 启动/停止, 长时间停车 */
public class EnterIdleEventFiresRESP extends GvReport {
    public EnterIdleEventFiresRESP() {
        super("reserved,#,mileage");
    }
}
