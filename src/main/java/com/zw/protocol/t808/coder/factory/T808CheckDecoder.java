/*
 * Cuts a raw byte stream into checked T808 frames for a subclass to parse: decode finds a pair of
 * 0x7e flags, copies the raw frame, unescapes it, checks the XOR and hands both the unescaped
 * buffer and the raw copy to the abstract decode.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.handle.DeviceManager;
import com.zw.handle.RegisterManager;
import com.zw.protocol.util.ConverUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按 0x7e 拆帧，反转义（0x7d01->0x7d，0x7d02->0x7e），校验 XOR 校验码后交给子类解析。
 */
public abstract class T808CheckDecoder extends ByteToMessageDecoder {

	private static final Logger log = LoggerFactory.getLogger(T808CheckDecoder.class);
	private static final byte FLAG = 0x7e;
	protected DeviceManager deviceManager;
	protected RegisterManager registerManager;

	public T808CheckDecoder(DeviceManager deviceManager, RegisterManager registerManager) {
		this.deviceManager = deviceManager;
		this.registerManager = registerManager;
	}

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		while (true) {
			int start = in.indexOf(in.readerIndex(), in.writerIndex(), FLAG);
			if (start < 0) {
				// No flag anywhere means none of the readable bytes can start a frame, so they are
				// all discarded.
				in.skipBytes(in.readableBytes());
				return;
			}
			int end = in.indexOf(start + 1, in.writerIndex(), FLAG);
			if (end < 0) {
				// 帧未收全，等后续数据
				in.readerIndex(start);
				return;
			}
			in.readerIndex(end);
			if (end == start + 1) {
				// 连续两个 0x7e：后一个作为新帧的开始
				continue;
			}
			// The closing flag is consumed with its frame, so the next frame needs its own opening
			// flag.
			in.readerIndex(end + 1);
			// original keeps both flags, e.g. 7e 01 02 7d 02 03 7e, which unescape turns into 01
			// 02 7e 03.
			byte[] original = new byte[end - start + 1];
			in.getBytes(start, original);
			ByteBuf frame = unescape(original);
			// Example: for a frame 01 02 03, the XOR is 01^02^03 = 0, so it passes because its
			// last byte equals the XOR of the others.
			byte check = 0;
			for (int i = 0; i < frame.writerIndex(); i++) {
				check ^= frame.getByte(i);
			}
			// 全部字节（含校验码）异或为 0 即校验通过
			if (check != 0 || frame.readableBytes() < 2) {
				log.debug("T808Decode: 校验码错误:" + ConverUtil.getHexBytes(original));
				frame.release();
				continue;
			}
			// A null result drops this frame, and the loop goes on to the next one.
			Object msg = decode(frame, original, ctx);
			if (msg != null) {
				// 一次只交出一帧：处理完（如鉴权绑定）再解析下一帧
				out.add(msg);
				return;
			}
		}
	}

	/**
	 * 去掉首尾 0x7e 并反转义：0x7d01->0x7d，0x7d02->0x7e
	 */
	public static ByteBuf unescape(byte[] original) {
		ByteBuf frame = Unpooled.buffer(original.length);
		// Index 0 and the last index hold the flags, so only the bytes between them are copied.
		for (int i = 1; i < original.length - 1; i++) {
			byte b = original[i];
			// A 0x7d right before the closing flag has no following byte and is copied unchanged.
			if (b == 0x7d && i < original.length - 2) {
				b = original[++i] == 0x01 ? (byte) 0x7d : (byte) 0x7e;
			}
			frame.writeByte(b);
		}
		return frame;
	}

	/**
	 * in 为去掉标识位的消息（头+体+校验码），由子类负责释放；original 为原始帧。
	 */
	protected abstract Object decode(ByteBuf in, byte[] original, ChannelHandlerContext ctx);
}
