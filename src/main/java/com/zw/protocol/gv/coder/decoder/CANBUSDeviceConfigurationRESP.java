/*
 * Reads the report type, bus state and item mask, then joins every remaining field into CANData.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTCAN CAN 总线数据 */
public class CANBUSDeviceConfigurationRESP extends GvReport {
    public CANBUSDeviceConfigurationRESP() {
        super("reportType,CANBusDeviceState,reportItemMask,CANData...");
    }
}
