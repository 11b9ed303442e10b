/*
 * Cuts KKS frames out of the accumulated stream, one per call. ByteToMessageDecoder calls decode
 * again whenever bytes were skipped or a frame was emitted, so resyncing moves forward one step at
 * a time.
 */
package com.zw.protocol.kks.coder.factory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * KKS 分帧: 7878 | 包长度 | 协议号 | 信息内容 | 序列号(2) | 校验(2) | 0d0a, 包长度 = 协议号至校验的字节数。
 * 长度处不是 0d0a 的帧丢弃, 从下一个 7878 重新找起
 */
public class KksFrameDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (in.readableBytes() < 5) {
            return;
        }
        int i = in.readerIndex();
        if (in.getUnsignedShort(i) != 0x7878) {
            in.skipBytes(1);
            return;
        }
        // A whole frame is len + 5 bytes: 2 start bytes, 1 length byte, len counted bytes and 2
        // end bytes.
        int len = in.getUnsignedByte(i + 2);
        if (in.readableBytes() < len + 5) {
            return;
        }
        // Fewer than 5 counted bytes cannot hold the protocol number, serial and checksum.
        // Skipping both start bytes restarts the search from the next 7878.
        if (len < 5 || in.getUnsignedShort(i + len + 3) != 0x0d0a) {
            in.skipBytes(2);
            return;
        }
        out.add(in.readRetainedSlice(len + 5));
    }
}
