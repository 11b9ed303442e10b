/*
 * Acts as the last inbound stage for device connections. Decoded T808 messages go to
 * T808ServerHandler, a closed connection drops its device from DeviceManager, and exceptions and
 * user events close the channel.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.domain.device.Device;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.T808Message;
import com.zw.handle.DeviceManager;
import com.zw.handle.queue.RedisQueue;
import com.zw.handle.t808.T808ServerHandler;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class T808MsgHandler extends ChannelInboundHandlerAdapter {


	private static final Logger LOG = LoggerFactory.getLogger(T808MsgHandler.class);
	private T808ServerHandler handler;
	private DeviceManager deviceManager;

	public T808MsgHandler(T808ServerHandler handler, MsgUtil msgUtil, RedisQueue redisQueue,DeviceManager deviceManager) {
		this.handler = handler;
		this.deviceManager = deviceManager;
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		// A null message is ignored; anything else must be a T808Message.
		if(msg==null){
			return ;
		}
		T808Message message = (T808Message)msg;
    	long time = System.currentTimeMillis();
    	handler.handle(ctx, message);
    	// 512 is 0x0200, the location report; only its handling time is logged.
    	if(message.getMsgHead().getMsgID() == 512){
        	LOG.debug("T808处理位置耗时:"+(System.currentTimeMillis()-time));
        }
	}


	@Override
	public void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
		if (cause.getMessage() != null && cause.getMessage().contains("远程主机强迫关闭了一个现有的连接")) {
			LOG.error("T808-服务器-远程主机强迫关闭了一个现有的连接"+cause.getMessage());
		} else if (cause.getMessage() != null && cause.getMessage().contains("Connection reset by peer")){
			LOG.error("T808-服务器连接异常"+cause.getMessage());
		}else{
			LOG.error("T808-服务器未知异常-{}",cause.getMessage(),cause);
		}
		// Every exception closes the connection. The message text only chooses the log line, and
		// only unknown errors log the stack trace.
		context.close();
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		//连接断开，移除该通道的设备信息
		Channel channel = ctx.channel();
		// The device is read before removeByChannel, because the log line needs it; the event is
		// then passed on to later handlers.
		Device device = deviceManager.getDeviceByChannel(channel);
		if (device != null) {
		     LOG.debug("设备断开连接("+device.getDeviceNumber()+"),监控对象："+device.getMonitorName());
		}
		deviceManager.removeByChannel(channel);
		ctx.fireChannelInactive();
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		// Any user event closes the channel, not only idle timeouts; the device lookup serves only
		// the log line.
		T808Device device = (T808Device)deviceManager.getDeviceByChannel(ctx.channel());
		if(null != device){
			LOG.info(ctx.channel().remoteAddress().toString()+"设备连接超时"+device.getDeviceNumber()+",监控对象："+device.getMonitorName());
    	}
    	ctx.channel().close();
	}
	
}
