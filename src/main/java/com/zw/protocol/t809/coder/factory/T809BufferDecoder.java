/*
 * Reassembles T809 frames from a TCP byte stream, undoes the byte escaping, checks the CRC, and
 * hands each valid frame with the peer IP to the subclass decode(ByteBuf, String). Incoming bytes
 * are appended to a private buffer. findHeadTag and findTailTag move its reader index to bracket
 * one frame; checkValidity reads that frame, getEscapeBytes unescapes it and checkCode verifies
 * it. After each pass the unread rest is copied into a fresh buffer, which drops consumed bytes.
 * encryptM is a static helper that subclasses use to decrypt bodies.
 */
package com.zw.protocol.t809.coder.factory;

import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.protocol.util.CRCUtil;
import com.zw.protocol.util.MsgUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public abstract class T809BufferDecoder extends ByteToMessageDecoder
{
	/**
	 * Accumulation buffer owned by this decoder; after every pass it is released and replaced by a
	 * compact copy of its unread bytes.
	 */
	private ByteBuf buffer = Unpooled.buffer();
	private int headTagIndex = 0;
	private int tailTagIndex = 0;

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception
	{
		buffer.writeBytes(in);
		// Nothing is attempted below 26 readable bytes; a shorter remainder waits for the next
		// read.
		while (buffer.readableBytes() >= 26)
		{
			headTagIndex = findHeadTag(buffer);// 询找协议头位置
			tailTagIndex = findTailTag(buffer); // 询找协议尾位置
			if (headTagIndex == -1)
			{
				// No head tag means the scan consumed everything, so the copy is empty and all
				// buffered bytes are discarded.
				ByteBuf buff = buffer.slice().copy();
				buffer.release();
				buffer = buff;
				return;
			}
			// Rewinds to the head tag, so both the frame read and the copy kept when the tail is
			// missing start there.
			buffer.readerIndex(headTagIndex);// 设置读的位置
			if (tailTagIndex == -1)
			{
				ByteBuf buff = buffer.slice().copy();
				buffer.release();
				buffer = buff;
				return;
			}
			String address = MsgUtil.getIpByChannel(ctx.channel());// 获取来源地址（ip）
			// tailTagIndex points one past 0x5d, so the difference is the whole frame with both
			// tags; for example, head 10 and tail 40 read 30 bytes.
			ByteBuf deCodeBuf = checkValidity(buffer, tailTagIndex - headTagIndex);// 校验
			Object obj = null;
			if (deCodeBuf != null)
			{
				obj = decode(deCodeBuf, address);
			}
			// Frames that fail the CRC or subclass decoding are dropped without output, but their
			// bytes are still consumed.
			if (obj != null)
			{
				out.add(obj);
			}
			ByteBuf buff = buffer.slice().copy();// 将byteBuffer数据格式化成slice区域的数据
			buffer.release();
			buffer = buff;
		}

	}

	private ByteBuf checkValidity(ByteBuf in, int length)
	{
		byte[] bytes = new byte[length];
		in.readBytes(bytes);
		return getEscapeBytes(bytes);
	}

	/**
	 * 进行加密或解密
	 * 
	 * @param M1
	 * @param array
	 * @param length
	 * @param t809PlatformParam
	 * @return
	 */
	public static byte[] encryptM(long M1, byte[] array, int length, T809PlatformParam t809PlatformParam)
	{
		int i = 0;
		long temp = 0l;
		// A zero key is replaced by 1 before the sequence starts.
		if (M1 == 0l)
		{
			M1 = 1l;
		}
		while (i < length)
		{
			// Each step advances the key as (key % M) * IA + IC kept to 32 bits, then XORs one
			// byte with key bits 20–27; key 0x12345678 gives 0x23. Because it is an XOR, the same
			// call both encrypts and decrypts.
			temp = ((M1 % t809PlatformParam.getM()) * (t809PlatformParam.getIa()) + (t809PlatformParam.getIc()));
			temp = temp & 0x0ffffffffl;
			M1 = temp;
			array[i++] ^= (byte) ((temp >> 20) & 0x0ffl);
		}
		return array;
	}

	/**
	 * 转义
	 * 
	 * @param bytes
	 * @return
	 */
	private ByteBuf getEscapeBytes(byte[] bytes)
	{
		ByteBuf buf = Unpooled.buffer();
		// The first and last input bytes are the tags; they are skipped here and rewritten as 0x5b
		// and 0x5d.
		int n = bytes.length - 1;
		buf.writeByte(0x5b);
		for (int i = 1; i < n; i++)
		{
			switch (bytes[i])
			{
			// 0x5a后跟0x01还原为0x5b，否则还原为0x5a
			case 0x5a:
				// An escape byte always consumes its successor: 0x5a 0x01 becomes 0x5b, while 0x5a
				// 0x02 becomes 0x5a.
				if (bytes[i + 1] == 0x01)
				{
					buf.writeByte(0x5b);
				}
				else
				{
					buf.writeByte(0x5a);
				}
				i++;
				break;
			// 0x5e后跟0x01还原为0x5d，否则还原为0x5e
			case 0x5e:
				if (bytes[i + 1] == 0x01)
				{
					buf.writeByte(0x5d);
				}
				else
				{
					buf.writeByte(0x5e);
				}
				i++;
				break;
			default:
				buf.writeByte(bytes[i]);
				break;
			}
		}
		buf.writeByte(0x5d);
		if (!checkCode(buf))
		{
			return null;
		}
		// checkCode moved the reader index, and rewinding lets the subclass read the head tag
		// first.
		buf.readerIndex(0);
		return buf;
	}

	/**
	 * 校验CRC
	 * 
	 * @param in
	 * @return
	 */
	private boolean checkCode(ByteBuf in)
	{
		// Skips the head tag. The last three bytes are the big-endian CRC-16 and the tail tag, so
		// the CRC covers everything between the tags except itself.
		in.readByte();
		if (in.readableBytes() < 3)
		{
			return false;
		}
		byte[] bytes = new byte[in.readableBytes() - 3];
		in.readBytes(bytes);
		int checkCode = in.readShort() & 0xffff;
		return checkCode == CRCUtil.crc16(bytes);
	}

	protected abstract Object decode(ByteBuf in, String address);

	/**
	 * Of a doubled 0x5b the second one is returned; a single 0x5b followed by another byte is
	 * returned itself. The reader index is left where the scan stopped.
	 */
	private int findHeadTag(ByteBuf in)
	{
		while (in.readableBytes() > 0)
		{
			if (in.readByte() == 0x5b)
			{
				if (in.readableBytes() > 0 && in.readByte() == 0x5b)
				{
					return in.readerIndex() - 1;
				}
				return in.readerIndex() - 2;
			}
		}
		return -1;
	}

	/**
	 * Continues from wherever findHeadTag stopped and returns the index just past the first 0x5d,
	 * or -1.
	 */
	private int findTailTag(ByteBuf in)
	{
		while (in.readableBytes() > 0)
		{
			if (in.readByte() == 0x5d)
			{
				return in.readerIndex();
			}
		}
		return -1;
	}
}
