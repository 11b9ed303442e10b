/*
 * Text helper that keeps state. isString checks the buffer's text and keeps it, and parse splits
 * it into fields. The results stay in the public fields until the next call overwrites them.
 */
package com.zw.domain.msg.gv.body;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * 移位文本报文解析: isString 校验并保存文本, parse 把一条报文按逗号拆分
 */
public class GpsGvDeviceUtil {

    /** isString 读到的文本 */
    public String msgContent;

    /** parse 拆出的字段, stb[0] 为报文头 (如 +RESP:GTFRI), 不含结尾的 $ */
    public String[] stb;

    /** 可读字节全为文本 (无回车换行制表以外的控制字符) 时去掉首尾空白保存到 msgContent, 不移动读指针 */
    public boolean isString(ByteBuf buf) {
        for (int i = buf.readerIndex(); i < buf.writerIndex(); i++) {
            byte b = buf.getByte(i);
            // Bytes 0x80 and above are negative as Java bytes, so they pass and let UTF-8
            // multibyte text through.
            if (b >= 0 && b < 0x20 && b != '\r' && b != '\n' && b != '\t' || b == 0x7f) {
                return false;
            }
        }
        msgContent = buf.toString(StandardCharsets.UTF_8).trim();
        return !msgContent.isEmpty();
    }

    /** 拆分一条报文, 不移动读指针 */
    public void parse(ByteBuf in) {
        String s = in.toString(StandardCharsets.UTF_8).trim();
        if (s.endsWith("$")) {
            s = s.substring(0, s.length() - 1);
        }
        // Limit -1 keeps trailing empty fields, e.g. "a,b,," gives four fields.
        stb = s.split(",", -1);
    }
}
