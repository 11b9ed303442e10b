/*
 * Collects the bodies of a split T808 message into one slot per package number. It then reports
 * the missing numbers, or joins the complete bodies in order.
 */
package com.zw.domain.device.t808;

import com.alibaba.fastjson.JSONArray;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** 一条分包消息已收到的各包（包序号从 1 开始） */
public class SubPackageData {
    private final byte[][] parts;

    public SubPackageData(int packageSum) {
        parts = new byte[packageSum][];
    }

    /** 复制本包的消息体，同序号重复时以后到的为准 */
    public void add(ByteBuf in, int packageNO, int bodySize) {
        // Copies at most bodySize bytes, or fewer if the buffer is short. A packageNO outside
        // 1..packageSum throws ArrayIndexOutOfBoundsException.
        byte[] b = new byte[Math.min(bodySize, in.readableBytes())];
        in.readBytes(b);
        parts[packageNO - 1] = b;
    }

    /** 各包齐全时返回拼好的消息体，否则 null */
    public ByteBuf getBuff() {
        for (byte[] p : parts) {
            if (p == null) {
                return null;
            }
        }
        // Joins the parts in package order, e.g. parts of 3 and 2 bytes give a 5-byte buffer.
        return Unpooled.copiedBuffer(parts);
    }

    /** 缺失的包序号，无缺失时 null */
    public JSONArray getReissueIDs() {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null) {
                ids.add(i + 1);
            }
        }
        return ids.isEmpty() ? null : ids;
    }
}
