/*
 * Frames outgoing T809 messages in three calls made in order. toBody, written by a subclass,
 * produces the body from the JSON copy of the message. toBuf adds a header with a per-platform
 * serial, optionally encrypts the body and appends a CRC16. toBufMeg escapes the result and wraps
 * it in 0x5b and 0x5d.
 */
package com.zw.protocol.t809.coder.encode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.T809MsgHead;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.factory.T809BufferDecoder;
import com.zw.protocol.util.CRCUtil;
import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * T809 编码基类: 子类写消息体, 本类加消息头、加密、CRC、转义与标识位
 */
public abstract class T809EnCodeMsg {
    // 每个平台各自的报文序列号
    private static final Map<String, AtomicInteger> SERIAL = new ConcurrentHashMap<>();

    protected T809MsgHead head;
    protected T809Manager t809Manager;
    // 消息体的JSON形式, 供子类按字段名取值
    protected JSONObject body;

    public T809EnCodeMsg(T809MsgHead head, T809Manager t809Manager) {
        this.head = head;
        this.t809Manager = t809Manager;
    }

    protected T809EnCodeMsg(T809Message msg, T809Manager t809Manager) {
        this(msg.getMsgHead(), t809Manager);
        // A null body becomes an empty object, so lookups in subclasses find missing keys rather
        // than a null body.
        body = msg.getMsgBody() == null ? new JSONObject() : (JSONObject) JSON.toJSON(msg.getMsgBody());
    }

    /**
     * 消息体, 读指针须为0; 无消息体时返回null
     */
    public abstract ByteBuf toBody();

    /**
     * 消息头 + 消息体(平台配置了加密参数时加密) + CRC
     */
    public ByteBuf toBuf(byte[] body, T809PlatformParam param) {
        // 同一消息可能同时发往多个平台, 先用局部变量编码, 再回填消息头供展示
        int len = body == null ? 0 : body.length;
        // Counters start at 0, so each platform's first message gets serial 1.
        int sn = SERIAL.computeIfAbsent(param.getId(), k -> new AtomicInteger()).incrementAndGet();
        int encryptFlag = 0;
        long key = 0;
        // Encryption needs a non-empty body, a non-zero M, and both IA and IC; otherwise the flag
        // and key stay 0. The key lies in 1..0xFFFFFFFF, so the (int) cast below keeps all 32
        // bits.
        if (len > 0 && param.getM() != null && param.getM() != 0 && param.getIa() != null && param.getIc() != null) {
            encryptFlag = 1;
            key = ThreadLocalRandom.current().nextLong(1, 0x100000000L);
            T809BufferDecoder.encryptM(key, body, len, param);
        }
        // 26 counts the 22-byte header, the 2-byte CRC and both flag bytes. For example, a 20-byte
        // body gives a length field of 46, while this buffer holds 44 bytes until toBufMeg adds
        // the flags.
        ByteBuf buf = Unpooled.buffer(26 + len);
        buf.writeInt(26 + len);
        buf.writeInt(sn);
        buf.writeShort(head.getMsgID());
        buf.writeInt(param.getCenterId());
        buf.writeMedium(head.getVersionFlag());
        buf.writeByte(encryptFlag);
        buf.writeInt((int) key);
        if (len > 0) {
            buf.writeBytes(body);
        }
        // The CRC covers the header and body only, never the flags or the escape bytes.
        byte[] crcData = new byte[buf.readableBytes()];
        buf.getBytes(buf.readerIndex(), crcData);
        buf.writeShort(CRCUtil.crc16(crcData));
        head.setMsgLength(26 + len);
        head.setMsgSN(sn);
        head.setEncryptFlag(encryptFlag);
        head.setEncryptKey(key);
        return buf;
    }

    /**
     * 转义 0x5b/0x5a/0x5d/0x5e 并加头尾标识, 释放传入的缓冲区
     */
    public ByteBuf toBufMeg(ByteBuf in) {
        ByteBuf out = Unpooled.buffer(in.readableBytes() + 16);
        out.writeByte(0x5b);
        while (in.isReadable()) {
            byte b = in.readByte();
            switch (b) {
                case 0x5b:
                    // For example, 0x5b becomes 5a 01, so neither flag byte can appear inside the
                    // escaped frame.
                    out.writeByte(0x5a).writeByte(0x01);
                    break;
                case 0x5a:
                    out.writeByte(0x5a).writeByte(0x02);
                    break;
                case 0x5d:
                    out.writeByte(0x5e).writeByte(0x01);
                    break;
                case 0x5e:
                    out.writeByte(0x5e).writeByte(0x02);
                    break;
                default:
                    out.writeByte(b);
                    break;
            }
        }
        out.writeByte(0x5d);
        // in is consumed and released here, so the caller must not use it afterwards.
        in.release();
        return out;
    }

    /**
     * 定长GBK字段, 取 obj 中 key 的值, 不足补0
     */
    protected static byte[] gbk(JSONObject obj, String key, int len) {
        return CoderUtil.GBKStringToBytesByLen(obj.getString(key), len);
    }
}
