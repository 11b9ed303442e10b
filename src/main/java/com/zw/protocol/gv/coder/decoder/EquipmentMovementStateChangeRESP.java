/*
 * Reads the motion state followed by one position group.
 */
package com.zw.protocol.gv.coder.decoder;

/** +RESP:GTSTT 运动状态变化 */
public class EquipmentMovementStateChangeRESP extends GvReport {
    public EquipmentMovementStateChangeRESP() {
        super("state,#");
    }
}
