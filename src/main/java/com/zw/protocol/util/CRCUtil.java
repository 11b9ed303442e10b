/*
 * Computes the CRC-16 used for JT/T 809 frames over a whole byte array.
 */
package com.zw.protocol.util;

public class CRCUtil {

    /** CRC-CCITT（多项式 0x1021，初值 0xFFFF），JT/T 809 校验码 */
    public static int crc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // Bits above 15 pile up during the shifts but never feed back into the low 16, so
                // one mask at the end is enough; an empty array returns 0xFFFF.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
