/*
 * Writes outbound traffic as T808 frames. Raw byte arrays and 0xc01 video payloads are copied
 * through unchanged, while a T808Message has its body built by the subclass's convertBodyById and
 * its head copied into a T808EnCodeHead. writeOutMsg sends bodies under 1000 bytes as one frame
 * and splits longer ones into numbered parts. Each frame goes through getMsgBuf, which appends the
 * XOR check code, escapes 0x7e and 0x7d when needed and wraps the result in 0x7e flags. Every
 * frame is logged and mirrored to the WebSocket monitor when the channel's device is watched.
 */
package com.zw.protocol.t808.coder.factory;

import com.alibaba.fastjson.JSON;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.body.RMVideoMsg;
import com.zw.handle.DeviceManager;
import com.zw.handle.WebSocketManager;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;
import com.zw.protocol.t808.coder.encode.T808EnCodeHead;
import com.zw.protocol.util.ConverUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *   协议编码
 */
public  abstract class T808MsgEncoder extends MessageToByteEncoder<Object> {
	
	//协议版本
	protected Integer protocolVersions;
	/**
	 * Resolves the channel's device, whose serial numbers the parts of a split message and whose
	 * identity decides WebSocket mirroring.
	 */
	protected  DeviceManager deviceManager ;
	
	public T808MsgEncoder(Integer protocolVersions,DeviceManager deviceManager) {
		this.protocolVersions = protocolVersions;
		this.deviceManager =deviceManager;
	}

	private Logger log = LoggerFactory.getLogger(T808MsgEncoder.class);

	@Override
	protected void encode(ChannelHandlerContext context, Object object, ByteBuf buf) throws Exception {
        //透传数据包
		if (object instanceof byte[]) {
			buf.writeBytes((byte[]) object);
			return;
		}
		// Anything other than a byte array must be a T808Message, otherwise the cast fails.
		T808Message message = (T808Message)object;
		int msgID = message.getMsgHead().getMsgID().intValue();
		// 瑞明视频
		if(msgID == 0xc01){
			byte[] bytes = ((RMVideoMsg)message.getMsgBody()).getMsg();
			buf.writeBytes(bytes);
			ReferenceCountUtil.release(bytes);
			return ;
		}
		// A null body is allowed and produces a head-only frame.
		T808EnCodeBody enCodeBody = convertBodyById(message.getMsgBody(), msgID);
		if (enCodeBody != null) {
			enCodeBody.setProtocolVersions(this.protocolVersions);
		}
		try {
			// The fastjson round trip copies the head's fields into T808EnCodeHead by matching
			// property names.
			T808EnCodeHead head = JSON.parseObject(JSON.toJSONString(message.getMsgHead()), T808EnCodeHead.class);
			writeOutMsg(message,enCodeBody,head,buf,context.channel());
		} catch (Exception e) {
			// The exception is rethrown after printing, so MessageToByteEncoder still reports the
			// failure to the pipeline.
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 消息封包输出
	 * @param message
	 * @param enCodeBody
	 * @param enCodeHead
	 * @param buf
	 * @param channel
	 */
	private void writeOutMsg(T808Message message,T808EnCodeBody enCodeBody,T808EnCodeHead enCodeHead,ByteBuf buf,Channel channel){
		T808Device device = (T808Device)deviceManager.getDeviceByChannel(channel);
		boolean webSocketFlag = false;
		if(device!=null){
			webSocketFlag = WebSocketManager.getInstance().
					checkDevice(device.getDeviceNumber(), device.getSimcardNumber(), device.getMonitorName());
		}
		Integer msgSn = 0;
		if(enCodeBody!=null){
			ByteBuf body = enCodeBody.getBuf();
			// A body of exactly 1000 bytes takes the split path as a single part, numbered 1 of 1.
			if(body.readableBytes()<1000){
				enCodeHead.setBodySize(body.readableBytes());
				ByteBuf msgBuf = getMsgBuf(enCodeHead.getBuf(), body);
				String logStr = ConverUtil.getHexBuf(msgBuf);
				buf.writeBytes(msgBuf);
				msgBuf.release();
				log.info("["+channel.remoteAddress().toString()+"]T808Encode: "+ logStr);
				if(webSocketFlag){
					WebSocketManager.getInstance().sendMsgToSocket("T808Encode: ", logStr);
				}
			}else{//数据长度达到1000，进行分包处理
				// The part count rounds up: 2500 bytes gives 2 + 1 = 3 parts of 1000, 1000 and 500
				// bytes, and the last part takes whatever remains.
				int sum = body.readableBytes()/1000+(body.readableBytes()%1000==0?0:1);
				byte[] bytes = null;
			    for(int i=0;i<sum;i++){
			    	if(i!=sum-1){
			    		bytes = new byte[1000];
			    	}else{
			    		bytes = new byte[body.readableBytes()];
			    	}
					body.readBytes(bytes);
					// Without a device, parts are numbered msgSn + i, that is 0, 1, 2 and so on;
					// with a device, each part takes device.getMsgSn().
					if(device==null){
						enCodeHead.setMsgSN(msgSn+i);
					}else{
						enCodeHead.setMsgSN(device.getMsgSn());
					}
					enCodeHead.setBodySize(bytes.length);
					enCodeHead.setPackageNO(i+1);
					enCodeHead.setPackageSum(sum);
					ByteBuf enBody = Unpooled.buffer(bytes.length);
					enBody.writeBytes(bytes);
					ByteBuf msgBuf = getMsgBuf(enCodeHead.getBuf(), enBody);
					String logStr = ConverUtil.getHexBuf(msgBuf);
					// All parts are written back to back into the same output buffer.
					buf.writeBytes(msgBuf);
					msgBuf.release();
					log.info("["+channel.remoteAddress().toString()+"]T808Encode: "+ logStr);
					if(webSocketFlag){
						WebSocketManager.getInstance().sendMsgToSocket("T808Encode: ", logStr);
					}
				}
			    // The body buffer is released once every part has been copied out of it; on the
			    // single-frame path, getMsgBuf releases it instead.
			    ReferenceCountUtil.release(body);
			}
		}else{
          ByteBuf msgBuf = getMsgBuf(enCodeHead.getBuf(), null);
          String logStr = ConverUtil.getHexBuf(msgBuf);
          buf.writeBytes(msgBuf);
          msgBuf.release();
          log.info("["+channel.remoteAddress().toString()+"]T808Encode: "+ logStr);
			if(webSocketFlag){
				WebSocketManager.getInstance().sendMsgToSocket("T808Encode: ", logStr);
			}
		}
	}
	
	/**
	 * 拼接 协议头身体以及校验码转译
	 * @return
	 */
	private ByteBuf getMsgBuf(ByteBuf head,ByteBuf body){
		// Takes ownership of both buffers. The body is copied into head and released, and head is
		// released through checkCodeBuf, either directly or inside setEscape, so the caller owns
		// only the returned frame.
		if(body!=null){
			head.writeBytes(body);	
		}
		 ByteBuf checkCodeBuf = setCheckCode(head);
		 // The size is only an initial capacity; the pooled buffer grows to fit the escapes and
		 // the two flag bytes.
		 ByteBuf buf = PooledByteBufAllocator.DEFAULT.buffer(head.readableBytes());
		 buf.writeByte(0x7e);
		 buf.writeBytes(checkCodeBuf);
		 buf.writeByte(0x7e);
		 checkCodeBuf.release();
		 if(body!=null){
			 body.release();
		 }
		 return buf;
	}
	
	/**
	 * 获取校检码，并进行转译
	 * @param buf
	 * @return
	 */
	private ByteBuf setCheckCode(ByteBuf buf) {
		// The check code is the XOR of every head and body byte, e.g. 0x01, 0x02, 0x03 gives 0x00.
		// The same pass records whether any byte needs escaping.
		byte result = buf.readByte();
		boolean needsEscape = false;
		byte b = 0;
		int n = buf.readableBytes();
		for (int i = 0; i < n; ++i) {
			b = buf.readByte();
			if ((!needsEscape) && ((b == 0x7e) || (b == 0x7d))) {
				needsEscape = true;
			}
			result = (byte)(result ^ b);
		}
		// The check code is appended and the reader index reset, so escaping and framing see the
		// whole message including the check code.
		buf.writeByte(result);
		buf.readerIndex(0);
		if (needsEscape) {
			return setEscape(buf);
		}
		int checkCode = result & 0xFFFF;
		// The check code itself can be 0x7e or 0x7d, which also forces escaping.
		needsEscape = (needsEscape) || (checkCode == 126) || (checkCode == 125);
		if (needsEscape) {
			return setEscape(buf);
		}
		return buf;
	}
	
	/**
	 * 进行转译：0x7e ---> 0x7d 0x02，0x7d ---> 0x7d 0x01
	 * @param buf
	 * @return
	 */
	private ByteBuf setEscape(ByteBuf buf) {
		// Escaping writes into a new pooled buffer and releases the input, so the returned buffer
		// replaces buf for the caller.
		ByteBuf buff = PooledByteBufAllocator.DEFAULT.buffer();
		byte b = 0;
		int n = buf.readableBytes();
		for (int i = 0; i < n; ++i) {
			b = buf.readByte();
			if (b == 0x7e) {
				buff.writeByte(125);
				buff.writeByte(2);
			} else if (b == 0x7d) {
				buff.writeByte(125);
				buff.writeByte(1);
			} else {
				buff.writeByte(b);
			}
		}
		 buf.release();
		return buff;
	}
	
	/**
	 * 根据消息ID转换为对应的协议消息体
	 * @param body
	 * @param msgId
	 * @return 
	 */
	protected abstract T808EnCodeBody convertBodyById(Object body,Integer msgId);

}
