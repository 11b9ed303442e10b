/*
 * Decodes TH terminal fields: it splits a *...# text frame into comma fields kept in stb, and it
 * turns BCD time and coordinates from binary frames into yyMMddHHmmss and decimal degrees, each
 * static reader moving the buffer past its bytes.
 */
package com.zw.protocol.th.coder.util;

import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * TH 终端：二进制位置的 BCD 时间、经纬度，文本消息 *...# 的字段拆分
 */
public class GpsThDeviceUtil {

    /** parse 后的字段 */
    public String[] stb;

    /** 读 *...# 文本帧，按逗号拆分到 stb */
    public void parse(ByteBuf in) {
        // Consumes every readable byte; String.split then drops trailing empty fields, and an
        // empty frame yields one empty field.
        String msg = in.readCharSequence(in.readableBytes(), StandardCharsets.US_ASCII).toString().trim();
        if (msg.startsWith("*")) {
            msg = msg.substring(1);
        }
        if (msg.endsWith("#")) {
            msg = msg.substring(0, msg.length() - 1);
        }
        stb = msg.split(",");
    }

    /** 6 字节 BCD：时分秒日月年（hhmmssddMMyy），转 yyMMddHHmmss */
    public static String getTHGpsDate(ByteBuf in) {
        String s = CoderUtil.getBCDDate(in, 6);
        // Moves the yy digits first, then MM and dd, and keeps hhmmss at the end.
        return s.substring(10, 12) + s.substring(8, 10) + s.substring(6, 8) + s.substring(0, 6);
    }

    /** 4 字节 BCD 纬度 ddmm.mmmm，转度 */
    public static double getTHGpsLatitude(ByteBuf in) {
        String s = CoderUtil.getBCDDate(in, 4);
        // The six minute digits are divided by 10000 and then by 60: "22323456" gives 22 +
        // 32.3456/60 ≈ 22.539093.
        return Integer.parseInt(s.substring(0, 2)) + Integer.parseInt(s.substring(2)) / 10000.0 / 60;
    }

    /** 4 字节 BCD 经度 dddmm.mmm，转度 */
    public static double getTHGpsLongitude(ByteBuf in) {
        String s = CoderUtil.getBCDDate(in, 4);
        // The five minute digits are divided by 1000 and then by 60: "11406789" gives 114 +
        // 6.789/60 = 114.11315.
        return Integer.parseInt(s.substring(0, 3)) + Integer.parseInt(s.substring(3)) / 1000.0 / 60;
    }
}
