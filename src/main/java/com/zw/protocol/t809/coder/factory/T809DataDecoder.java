/*
 * Turns a CRC-checked, unescaped T809 frame from T809BufferDecoder into a T809Message. It parses
 * the header and picks platform parameters by peer IP and center ID from the main-link or
 * branch-link table, chosen by linkType. If the header asks for it, it decrypts the body with
 * encryptM, then builds the body with a decoder chosen by message ID. A null from any step makes
 * the base class drop the frame.
 */
package com.zw.protocol.t809.coder.factory;

import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.T809MsgBody;
import com.zw.domain.msg.t809.T809MsgHead;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.decode.T809DeCodeBody;
import com.zw.protocol.t809.coder.decode.T809DeCodeHead;
import com.zw.protocol.t809.coder.decode.body.DeBranchBreak;
import com.zw.protocol.t809.coder.decode.body.DeBranchConnection;
import com.zw.protocol.t809.coder.decode.body.DeBranchDisconnectInformBreak;
import com.zw.protocol.t809.coder.decode.body.DeBranchLogout;
import com.zw.protocol.t809.coder.decode.body.DeBranchVehicleInfo;
import com.zw.protocol.t809.coder.decode.body.DeExchange;
import com.zw.protocol.t809.coder.decode.body.DeLoginAck;
import com.zw.protocol.util.ConverUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class T809DataDecoder extends T809BufferDecoder
{

	private T809Manager t809Manager;
	// 连接类别 1、主链路，2、从链路
	protected Integer linkType;

	public T809DataDecoder(T809Manager t809Manager, Integer linkType)
	{
		super();
		this.t809Manager = t809Manager;
		this.linkType = linkType;
	}

	private Logger log = LoggerFactory.getLogger(T809DataDecoder.class);

	/**
	 * 解析消息头，按平台参数解密消息体并解析
	 * 
	 * @param in
	 * @param address
	 * @return
	 */
	@Override
	protected Object decode(ByteBuf in, String address)
	{
		// A null input is a frame that failed unescaping or the CRC check in the base class.
		if (in == null)
		{
			return null;
		}
		// Skips the 0x5b head tag that getEscapeBytes wrote back.
		in.readByte();
		T809DeCodeHead deCodeHead = new T809DeCodeHead(in);
		log.info("{}T809Decode:{}", deCodeHead.getMsgHead().getMsgGNSSCenterId(), ConverUtil.getHexBuf(in));
		// 消息头是否有效
		if (!deCodeHead.isValidity())
		{
			return null;
		}
		T809PlatformParam t809PlatformParam = null;
		String logMsg = "【主链路】";
		if (linkType == 1)
		{
			t809PlatformParam = t809Manager.getPlatformParamByMainIp(address, deCodeHead.getMsgHead().getMsgGNSSCenterId());
		}
		else if (linkType == 2)
		{
			logMsg = "【从链路】";
			t809PlatformParam = t809Manager.getPlatformParamByBranchIp(address, deCodeHead.getMsgHead().getMsgGNSSCenterId());
		}
		if (t809PlatformParam == null)
		{
			log.error(logMsg + "[" + address + "][" + deCodeHead.getMsgHead().getMsgGNSSCenterId() + "]未获取到809转发平台信息!请检查是否正常");
			return null;
		}

		// The last three bytes are the CRC and the tail tag; only what lies before them is the
		// body.
		if (in.readableBytes() < 3)
		{
			return null;
		}
		ByteBuf buf = Unpooled.buffer(in.readableBytes() - 3);
		byte[] bytes = new byte[in.readableBytes() - 3];
		in.readBytes(bytes);
		// 进行解密
		if (deCodeHead.getMsgHead().getEncryptFlag() == 1)
		{
			bytes = encryptM(deCodeHead.getMsgHead().getEncryptKey(), bytes, bytes.length, t809PlatformParam);
			log.info("T809DecodeEncrypt: " + ConverUtil.getHexBytes(bytes));
		}
		buf.writeBytes(bytes);

		T809Message msg = new T809Message();
		T809MsgHead head = deCodeHead.getMsgHead();
		// The header is tagged with the platform's configured IP before it is passed downstream.
		head.setServerIp(t809PlatformParam.getIp());
		Integer msgID = head.getMsgID();
		T809MsgBody body = getBodyByID(msgID, buf, t809PlatformParam);
		msg.setMsgHead(head);
		// An ID with no body decoder still yields a message that has a head and no body.
		if (body != null)
		{
			msg.setMsgBody(body);
		}
		// Both the temporary body buffer and the frame buffer from the base class are released on
		// this path.
		buf.release();
		in.release();
		return msg;
	}

	/**
	 * 根据消息ID解析消息体
	 * 
	 * @param msgID
	 * @param in
	 * @param t809PlatformParam
	 * @return
	 */
	private T809MsgBody getBodyByID(int msgID, ByteBuf in, T809PlatformParam t809PlatformParam)
	{
		// Eight vehicle-info IDs share DeBranchVehicleInfo, which receives msgID to tell them
		// apart; decoders that need the platform parameters get them too.
		T809DeCodeBody body = null;
		switch (msgID)
		{
		case 4098:
			body = new DeLoginAck(in);
			break;
		case 36865:
			body = new DeBranchConnection(in);
			break;
		case 36867:
			body = new DeBranchLogout(in);
			break;
		case 36871:
			body = new DeBranchDisconnectInformBreak(in, t809PlatformParam);
			break;
		case 37121:
			body = new DeBranchBreak(in, t809PlatformParam);
			break;
		case 37376:
			body = new DeBranchVehicleInfo(in, t809PlatformParam, msgID);
			break;
		case 37888:
			body = new DeBranchVehicleInfo(in, t809PlatformParam, msgID);
			break;
		case 38144:
			body = new DeBranchVehicleInfo(in, t809PlatformParam, msgID);
			break;
		case 38400:
			body = new DeBranchVehicleInfo(in, t809PlatformParam, msgID);
			break;
		case 38912:
			body = new DeBranchVehicleInfo(in, t809PlatformParam, msgID);
			break;
		case 39168:
			body = new DeBranchVehicleInfo(in, t809PlatformParam, msgID);
			break;
		case 39424:
			body = new DeBranchVehicleInfo(in, t809PlatformParam, msgID);
			break;
		case 39680:
			body = new DeBranchVehicleInfo(in, t809PlatformParam, msgID);
			break;
		case 37632:
			body = new DeExchange(in);
			break;
		default:
			break;
		}
		// IDs not listed in the switch return null here.
		if (body == null)
		{
			return null;
		}
		return body.getMsgBody();
	}
}
