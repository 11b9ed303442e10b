/*
 * Provides hex dumps, single-bit and bit-range extraction from integers, and conversion of hex
 * strings into fixed-length buffers.
 */
package com.zw.protocol.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

/**
 * 十六进制与位操作工具
 */
public class ConverUtil {

    /** 可读字节的十六进制，不移动读指针 */
    public static String getHexBuf(ByteBuf in) {
        return ByteBufUtil.hexDump(in).toUpperCase();
    }

    public static String getHexBytes(byte[] bytes) {
        return ByteBufUtil.hexDump(bytes).toUpperCase();
    }

    /** 第 bit 位为 1 时返回 1，否则 0 */
    public static Integer binaryIntegerWithOne(Integer value, int bit) {
        // Java masks an int shift count to 5 bits, so bit must stay within 0-31.
        return (value >> bit) & 1;
    }

    public static Integer binaryLongWithOne(Long value, int bit) {
        return (int) ((value >> bit) & 1L);
    }

    /** 第 start 到 end 位（含）的值 */
    public static Integer binaryDigit(int value, int start, int end) {
        // For 0xD6 with start 2 and end 4, 0xD6>>>2 is 0x35, and the 3-bit mask keeps 5.
        return (value >>> start) & ((1 << (end - start + 1)) - 1);
    }

    /** 十六进制串转 len 字节，左补 0，超长取低位 */
    public static ByteBuf getBytesToByteBuf(String hex, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i < len * 2; i++) {
            sb.append('0');
        }
        sb.append(hex);
        // Left-pads to len*2 digits and then keeps the last len*2: "abc" with len 2 gives 0x0a
        // 0xbc, and "123456" gives 0x34 0x56.
        String s = sb.substring(sb.length() - len * 2);
        return Unpooled.wrappedBuffer(ByteBufUtil.decodeHexDump(s));
    }
}
