/*
 * Turns one inbound T808 frame into a T808Message. DeCodeHead parses the header, and a connection
 * check drops frames from channels that are not a registered device, a platform or a forwarding
 * client. The body is then decoded directly through the subclass's getBodyByID or, for split
 * messages, after getBodyBySub has collected the parts in SubPackageDataManager. Raw frames are
 * also mirrored to the WebSocket monitor for watched devices and relayed to forwarding
 * subscribers. setT808ForwardedClientManager and setSubPackageDataManager must be called before
 * frames arrive, because decode and getBodyBySub call those managers directly.
 */
package com.zw.protocol.t808.coder.factory;

import com.alibaba.fastjson.JSONArray;
import com.zw.domain.device.t808.SubPackageData;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.T808MsgHead;
import com.zw.domain.msg.t808.body.Register;
import com.zw.domain.msg.t808.body.ReissueSubpackage;
import com.zw.handle.DeviceManager;
import com.zw.handle.RegisterManager;
import com.zw.handle.RuiMingVideoManager;
import com.zw.handle.WebSocketManager;
import com.zw.handle.t808.SubPackageDataManager;
import com.zw.handle.t808.T808ForwardedClientManager;
import com.zw.handle.t808.T808ReceiveManager;
import com.zw.protocol.t808.coder.decode.DeCodeBody;
import com.zw.protocol.t808.coder.decode.DeCodeHead;
import com.zw.protocol.util.ConverUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  abstract class T808MsgDecoder extends T808CheckDecoder {

	private Logger log = LoggerFactory.getLogger(T808MsgDecoder.class);
	private T808ForwardedClientManager t808ForwardedClientManager;
	private SubPackageDataManager subPackageDataManager;
	private int protocolPort;

	/**
	 * port is used only to tag error log lines with the listening port.
	 */
	public T808MsgDecoder(DeviceManager deviceManager,RegisterManager registerManager,int port) {
		super(deviceManager,registerManager);
		this.protocolPort = port;
	}

	public T808MsgDecoder setT808ForwardedClientManager(T808ForwardedClientManager t808ForwardedClientManager) {
		this.t808ForwardedClientManager = t808ForwardedClientManager;
		return this;
	}

	public T808MsgDecoder setSubPackageDataManager(SubPackageDataManager subPackageDataManager) {
		this.subPackageDataManager = subPackageDataManager;
		return this;
	}

	/**
	 * Takes ownership of in: after the null check, the finally block releases it on every path, so
	 * callers must not release it again. original is the unmodified frame, used for logging,
	 * WebSocket mirroring and forwarding. Returning null drops the frame; a returned message can
	 * lack a body, for example a non-final part of a split message.
	 */
	@Override
	protected Object decode(ByteBuf in, byte[] original, ChannelHandlerContext ctx) {
		if (in == null) {
			return null;
		}
		try {
			long time = System.currentTimeMillis();
			log.info("["+ctx.channel().remoteAddress().toString()+"]T808Decode: "+ ConverUtil.getHexBuf(in));
			DeCodeHead head = new DeCodeHead(in);

			// An invalid head ends decoding here, and the raw bytes go to the WebSocket monitor
			// only when that mobile number is watched.
			if (!head.isValidity()) {
				if (WebSocketManager.getInstance().checkDevice(null, head.getMobile(), null)) {
					WebSocketManager.getInstance().sendMsgToSocket("T808Decode: ", ConverUtil.getHexBytes(original));
					WebSocketManager.getInstance().sendMsgToSocket("T808Decode: ", "消息长度有误");
				}
				log.debug("T808Decode: 消息长度有误:"+ConverUtil.getHexBuf(in));
				return null;
			}
			DeCodeBody body = null;
			Integer msgID = head.getMsgID();
			// When the channel has no registered device, the device is looked up by the head's
			// mobile number through T808ReceiveManager instead.
			T808Device device = (T808Device)deviceManager.getDeviceByChannel(ctx.channel());
			if (device == null) {
				device = T808ReceiveManager.getInstance().getDevice(head.getMobile());
			}
			if (device != null){
				//瑞明视频回写
				if(msgID.equals(0x1505) || msgID.equals(0x1508)){
					RuiMingVideoManager.getInstance().sendMsg(original, device.getDeviceNumber());
				}
			}
			// 256 (0x0100) and 258 (0x0102) may arrive on a channel with no registered device.
			// Every other ID needs the channel to belong to a device, a superior or peer platform,
			// or a forwarding client, otherwise the connection is closed.
			if (msgID.intValue() != 256 && msgID.intValue() != 258) {
				if (!deviceManager.checkChanel(ctx.channel())) {
					boolean illegalChannel = !T808ReceiveManager.getInstance().checkSuperiorPlatform(ctx.channel())
							&& !T808ReceiveManager.getInstance().checkPeerPlatform(ctx.channel())
							&& !this.t808ForwardedClientManager.checkChanel(ctx.channel());
					if (WebSocketManager.getInstance().checkDevice(null, head.getMobile(), null) && illegalChannel) {
						 WebSocketManager.getInstance().sendMsgToSocket("T808Decode: ",ConverUtil.getHexBytes(original));
					}
					if(illegalChannel){
						log.debug("非法连接["+ctx.channel().remoteAddress()+"]非法消息，断开连接，连接手机号为："+ head.getMobile() + "，消息ID为：" + msgID);
						ctx.channel().close();
						return null;
					}
				}
			}
			// A package total of 0 means the message is not split, so the body is read straight
			// from in using the size in the head.
			if (head.getPackageSum().intValue() == 0) {
				body = getBodyByID(msgID, in, head.getBodySize());
			} else {
				body = getBodyBySub(in, head,ctx.channel());
			}
			boolean webSocketFlag = false;
			if (device != null) {
				webSocketFlag = WebSocketManager.getInstance().checkDevice(device.getDeviceNumber(),
						head.getMobile(), device.getMonitorName());
			} else if (msgID.intValue() == 256) {
			    Register register = (Register)body.getBody();
				webSocketFlag = WebSocketManager.getInstance().checkDevice(register.getDeviceImei(), head.getMobile(),register.getPlateLicense());
			}else {
			    webSocketFlag = WebSocketManager.getInstance().checkDevice(null, head.getMobile(),null);
			}
			T808Message msg = new T808Message();
			msg.setMsgHead(head);
			// Frames that came from a forwarding client channel are not relayed, so a frame is not
			// echoed back to a forwarding client.
			if ((t808ForwardedClientManager.isSubscribe())
					&& (!t808ForwardedClientManager.checkChanel(ctx.channel()))) {
				t808ForwardedClientManager.sendMsgByIdentification(head.getMobile(), original);
			}
			if (body != null) {
				body.discardBuf(in);
				msg.setMsgBody(body.getBody());
			}
			if (webSocketFlag) {
				WebSocketManager.getInstance().sendMsgToSocket("T808Decode: ", ConverUtil.getHexBytes(original));
			}
			if (msgID.intValue() == 0x200) {
				log.debug("T808-解析消息处理耗时:" + (System.currentTimeMillis() - time));
			}
			return msg;
		} catch (Exception ex) {
			// Exceptions whose text names both readerIndex and writerIndex, as Netty's
			// out-of-bounds reads do, are logged without a stack trace; every failure drops the
			// frame.
			if ((ex.getMessage() != null) && (ex.getMessage().contains("readerIndex")) && (ex.getMessage().contains("writerIndex"))) {
				log.error("接入端口[" + protocolPort + "]非法消息:" + ConverUtil.getHexBytes(original) + ";异常信息:" + ex.getMessage());
				return null;
			}
			log.error("接入端口[" + protocolPort + "]非法消息:" + ConverUtil.getHexBytes(original) + ";异常信息:" + ex.getMessage(), ex);
			return null;
		}finally{
			//释放字节缓存
			in.release();
		}
	}

	/**
	 * Validates the part numbers and files the part under the key mobile_msgID_packageSum, e.g.
	 * 123_2049_5. It returns the decoded body only when the assembled buffer is available;
	 * otherwise it returns null and may send a resend request.
	 */
	private DeCodeBody getBodyBySub(ByteBuf in, DeCodeHead head,Channel channel) {
		int packageSum = head.getPackageSum().intValue();
		int packageNO = head.getPackageNO().intValue();
		int msgID =  head.getMsgID().intValue();
		// With packageSum 5, packageNO 1 to 5 is accepted; 0 or 6 drops the part.
		if (packageSum < 1 || packageNO < 1 || packageNO > packageSum) {
			log.debug("T808Decode: 分包序号有误，连接手机号为：" + head.getMobile() + "，消息ID为：" + msgID
					+ "，总包数：" + packageSum + "，包序号：" + packageNO);
			return null;
		}
		StringBuilder packageKey = new StringBuilder();
		packageKey.append(head.getMobile()).append("_");
		packageKey.append(msgID).append("_").append(packageSum);
		SubPackageData data = this.subPackageDataManager.getData(packageKey.toString());
		// The first part seen for a key creates the entry, whatever its number. Parts carry
		// consecutive serials, so the first part's serial follows from this one.
		if (data == null) {
			data = new SubPackageData(packageSum);
			// Example: part 3 with serial 12 gives an initial serial of 10; part 3 with serial 1
			// gives -1 & 0xFFFF = 65535, wrapping the 16-bit serial.
			this.subPackageDataManager.put(packageKey.toString(), data, (head.getMsgSN() - packageNO + 1) & 0xFFFF);
		}
		// Assembly is tried when the part numbered packageSum arrives, or a resent part completes the entry.
		data.add(in, packageNO, head.getBodySize());
		// A non-final part returns here while getReissueIDs is non-null; the part numbered
		// packageSum always goes on to assembly and, if that fails, to the resend request.
		if (packageSum != packageNO && data.getReissueIDs() != null) {
			return null;
		}
		ByteBuf buf = data.getBuff();
		if (buf != null) {
			// The entry is removed before decoding, so a later message with the same key starts a
			// fresh collection.
			this.subPackageDataManager.remove(packageKey.toString());
			return getBodyByID(msgID, buf, buf.readableBytes());
		}
		//查询丢包序号，应答丢包序号
		reissueSubpackage(this.subPackageDataManager.getSubPackageInitMsgSnDataMap(packageKey.toString()),data,head.getMobile(),head.getMsgSN(),channel);
		return null;
	}

	/**
	 * Writes a 0x8003 resend request straight to the channel. The head reuses the current part's
	 * mobile and serial; the body carries the first part's serial, the outstanding IDs from
	 * getReissueIDs and their count. Nothing is sent when that list is null.
	 */
	private void reissueSubpackage(int initialMsgSN,SubPackageData data, String mobile,Integer msgSn,Channel channel){
		JSONArray jsonReissueIDs = data.getReissueIDs();
		if(jsonReissueIDs == null){
			return ;
		}
		T808Message msg = new T808Message();
		T808MsgHead head = new T808MsgHead();
		head.setMsgID(0x8003);
		head.setMobile(mobile);
		head.setMsgSN(msgSn);
		msg.setMsgHead(head);
		ReissueSubpackage subpackage = new ReissueSubpackage();
		subpackage.setInitialMsgSN(initialMsgSN);
		subpackage.setReissueIDs(jsonReissueIDs);
		subpackage.setSum(jsonReissueIDs.size());
		msg.setMsgBody(subpackage);
		channel.writeAndFlush(msg);
	}

	/**
	 * Subclasses map a message ID to its body decoder; a null result leaves the returned message
	 * without a body.
	 */
	protected abstract DeCodeBody getBodyByID(int msgID, ByteBuf in, int bodySize);

}
