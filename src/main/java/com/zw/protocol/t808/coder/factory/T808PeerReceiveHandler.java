/*
 * Serves connections from peer platforms that forward T808 data. channelActive admits only
 * channels that T808ReceiveManager recognizes as peer platforms and registers them through
 * addPeerPlatform. Decoded messages go to T808PeerServerHandler, and a read-idle timeout or any
 * exception closes the connection.
 */
package com.zw.protocol.t808.coder.factory;

import com.zw.domain.msg.t808.T808Message;
import com.zw.handle.t808.T808PeerServerHandler;
import com.zw.handle.t808.T808ReceiveManager;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class T808PeerReceiveHandler extends ChannelInboundHandlerAdapter{

	private static Logger logger = LogManager.getLogger(T808PeerReceiveHandler.class);
	
	private T808PeerServerHandler handler;
	public T808PeerReceiveHandler(T808PeerServerHandler handler){
		super();
		this.handler = handler;
	}
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		//验证ip是否合法
		if(!T808ReceiveManager.getInstance().checkPeerPlatform(ctx.channel())){
			logger.error("接收同级级平台T808转发数据IP非法；拒绝接入"+MsgUtil.getIpByChannel(ctx.channel()));
			ctx.channel().close();
		}else{
			T808ReceiveManager.getInstance().addPeerPlatform(ctx.channel());
		}
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
		if (cause.getMessage() != null && cause.getMessage().contains("远程主机强迫关闭了一个现有的连接")) {
			logger.error("接收同级级平台T808转发数据-服务器-远程主机强迫关闭了一个现有的连接"+cause.getMessage());
		} else if (cause.getMessage() != null && cause.getMessage().contains("Connection reset by peer")){
			logger.error("接收同级级平台T808转发数据-服务器连接异常"+cause.getMessage());
		}else{
			logger.error("接收同级级平台T808转发数据-服务器未知异常-{}",cause.getMessage(),cause);
		}
		// Every exception closes the channel; the message text only picks the log line, and only
		// unknown errors log the stack trace.
		context.channel().close();
	}
	
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		// A null message is ignored; anything else must be a T808Message.
		if(msg==null){
			return ;
		}
		T808Message message = (T808Message)msg;
    	handler.handle(ctx, message);
	}
	
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Only reader-idle events close the connection; writer-idle, all-idle and any other events
        // are ignored.
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent idleEvent = (IdleStateEvent) evt;
            if (idleEvent.state()== IdleState.READER_IDLE) {
            	//读超时关掉连接
            	ctx.channel().close();
                if (logger.isDebugEnabled()) {
    				logger.debug(ctx.channel().remoteAddress() + "---"
    					+ "No data was sent for a while." + "read time out... ...");
    			}
            }
        }
    }
    
}
