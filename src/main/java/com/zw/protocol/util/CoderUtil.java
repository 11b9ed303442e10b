/*
 * Gathers the byte-level helpers for frame codecs: unsigned integer reads, BCD digit strings in
 * both directions, fixed-length ASCII or GBK fields padded with zero bytes, and yyMMddHHmmss
 * conversion in the JVM's default zone. Every read advances the buffer's reader index.
 */
package com.zw.protocol.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * 编解码工具：无符号读取、BCD、定长字符串
 */
public class CoderUtil {

    /**
     * DateTimeFormatter is immutable, so one shared instance serves all threads.
     */
    private static final DateTimeFormatter YYMMDDHHMMSS = DateTimeFormatter.ofPattern("yyMMddHHmmss");

    public static Integer getByte(ByteBuf in) {
        return (int) in.readUnsignedByte();
    }

    public static Integer getShort(ByteBuf in) {
        return in.readUnsignedShort();
    }

    public static Integer get3Bytes(ByteBuf in) {
        return in.readUnsignedMedium();
    }

    public static Long getInt(ByteBuf in) {
        return in.readUnsignedInt();
    }

    /** n 个 BCD 字节，每字节两位（非十进制半字节按十六进制输出） */
    public static String getBCDString(ByteBuf in, int n) {
        // hexDump gives lowercase digits, so a non-BCD byte 0x1A reads as "1a"; skipBytes then
        // moves past the n bytes and throws if fewer are readable.
        String s = ByteBufUtil.hexDump(in, in.readerIndex(), n);
        in.skipBytes(n);
        return s;
    }

    /** BCD 时间/数字，如 6 字节得 yyMMddHHmmss */
    public static String getBCDDate(ByteBuf in, int n) {
        return getBCDString(in, n);
    }

    /** 数字串转 BCD，奇数位左补 0 */
    public static byte[] stringToBcd(String s) {
        // "123" becomes "0123" and then the bytes 0x01 and 0x23.
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
        }
        return b;
    }

    /** 读 n 字节 ASCII，去掉补位的 0 */
    public static String getASCIIString(ByteBuf in, int n) {
        byte[] b = new byte[n];
        in.readBytes(b);
        // Removes every NUL character, not only the trailing padding.
        return new String(b, StandardCharsets.US_ASCII).replace("\0", "");
    }

    public static byte[] GBKStringToBytes(String s, int version) {
        return s == null ? new byte[0] : s.getBytes(ConstantUtil.T808_STRING_CODE);
    }

    public static byte[] GBKStringToBytesByLen(String s, int len) {
        return toBytesByLen(s, len, ConstantUtil.T808_STRING_CODE);
    }

    public static byte[] ASCIIToBytesByLen(String s, int len) {
        return toBytesByLen(s, len, StandardCharsets.US_ASCII);
    }

    /** 定长：不足补 0，超出截断 */
    private static byte[] toBytesByLen(String s, int len, Charset cs) {
        byte[] b = new byte[len];
        if (s != null) {
            byte[] src = s.getBytes(cs);
            // "ABC" with len 5 gives 41 42 43 00 00, and with len 2 gives 41 42; a null string
            // gives len zero bytes.
            System.arraycopy(src, 0, b, 0, Math.min(len, src.length));
        }
        return b;
    }

    /** yyMMddHHmmss 转毫秒 */
    public static long getEpochTime(String time) {
        // The local date-time is placed in the JVM's default zone before it is turned into epoch
        // millis, so the result depends on the server's zone setting.
        return LocalDateTime.parse(time, YYMMDDHHMMSS).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** 当前时间 yyMMddHHmmss */
    public static String getCurrentTime() {
        return LocalDateTime.now().format(YYMMDDHHMMSS);
    }
}
