/*
 * Splits the TH byte stream into frames, consuming one separator byte or one whole frame per call;
 * each frame is a retained slice that downstream handlers must release.
 */
package com.zw.protocol.th.coder.factory;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * TH 分帧: 文本帧 *...#; 其余为二进制位置帧, 三种布局都是 32 字节。帧间的回车换行跳过
 */
public class ThFrameDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        int i = in.readerIndex();
        byte b = in.getByte(i);
        if (b == '\r' || b == '\n') {
            in.skipBytes(1);
        } else if (b == '*') {
            // Without a closing '#', nothing is consumed and the decoder waits for more data.
            int end = in.indexOf(i, in.writerIndex(), (byte) '#');
            if (end >= 0) {
                out.add(in.readRetainedSlice(end - i + 1));
            }
        } else if (in.readableBytes() >= 32) {
            out.add(in.readRetainedSlice(32));
        }
    }
}
