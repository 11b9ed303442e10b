/*
 * Chooses the body parser for an incoming T808 message by its ID, sending every supported ID to
 * the same DeT808Body and returning null for any other ID.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.handle.DeviceManager;
import com.zw.handle.RegisterManager;
import com.zw.protocol.t808.coder.decode.DeCodeBody;
import com.zw.protocol.t808.coder.decode.body.DeT808Body;

import io.netty.buffer.ByteBuf;

/**
 * T808 解码器，按协议版本（2011、2013、201301）解析消息体
 */
public class T808Decoder extends T808MsgDecoder {

	/**
	 * Fixed at construction and passed to every DeT808Body, so one decoder instance parses a
	 * single protocol version.
	 */
	private final int protocolVersions;

	public T808Decoder(DeviceManager deviceManager, RegisterManager registerManager, int port, int protocolVersions) {
		super(deviceManager, registerManager, port);
		this.protocolVersions = protocolVersions;
	}

	@Override
	protected DeCodeBody getBodyByID(int msgID, ByteBuf in, int bodySize) {
		switch (msgID) {
			case 0x0001:
			case 0x0100:
			case 0x0102:
			case 0x0200:
			case 0x0201:
			case 0x0700:
			case 0x0701:
			case 0x0702:
			case 0x0704:
			case 0x0801:
			case 0x1003:
			case 0x1205:
			case 0x1206:
				return new DeT808Body(msgID, in, bodySize, protocolVersions);
			default:
				return null;
		}
	}
}
