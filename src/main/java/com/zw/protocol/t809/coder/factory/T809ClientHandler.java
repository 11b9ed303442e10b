/*
 * Drives the client side of a T809 main link. On connect it sends a login (4097); on the login
 * reply it records the verify code and replays buffered data; on disconnect it alerts the branch
 * links and tears the main link down. The fluent setters supply the managers that every callback
 * dereferences, so they need to be set before the channel becomes active. Each received
 * T809Message is first forwarded to the web clients and then dispatched by message ID. Link state
 * lives in T809Manager, ExchangeManager and ReUpGpsInfoManager rather than in this handler.
 */
package com.zw.protocol.t809.coder.factory;

import com.alibaba.fastjson.JSON;
import com.zw.common.ApplicationEntity;
import com.zw.domain.msg.t809.ReUpGpsInfo;
import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.domain.msg.t809.body.ExchangeManagerInfo;
import com.zw.domain.msg.t809.body.LoginAck;
import com.zw.domain.msg.t809.body.MainBreak;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.domain.msg.t809.body.T809Login;
import com.zw.domain.msg.t809.body.module.ExchangeVehicleReq;
import com.zw.domain.msg.t809.body.module.ReGpsInfo;
import com.zw.handle.WebClientManager;
import com.zw.handle.t809.ExchangeManager;
import com.zw.handle.t809.ReUpGpsInfoManager;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.util.EmailUtil;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class T809ClientHandler extends ChannelInboundHandlerAdapter
{
	private static Logger logger = LogManager.getLogger(T809ClientHandler.class);
	/**
	 * Supplies the host and port sent in the login as the down-link address.
	 */
	private ApplicationEntity t809ServerEntity;
	private MsgUtil msgUtil;
	private T809Manager t809Manager;
	/**
	 * Platform access code used to look up platform parameters and to build outgoing headers.
	 */
	private Integer centerId;
	private WebClientManager webClientManager;
	private ExchangeManager exchangeManager;
	private EmailUtil emailUtil;
	private ReUpGpsInfoManager reUpGpsInfoManager;

	public T809ClientHandler setReUpGpsInfoManager(ReUpGpsInfoManager reUpGpsInfoManager)
	{
		this.reUpGpsInfoManager = reUpGpsInfoManager;
		return this;
	}

	public T809ClientHandler setEmailUtil(EmailUtil emailUtil)
	{
		this.emailUtil = emailUtil;
		return this;
	}

	public T809ClientHandler setMsgUtil(MsgUtil msgUtil)
	{
		this.msgUtil = msgUtil;
		return this;
	}

	public T809ClientHandler setCenterId(Integer centerId)
	{
		this.centerId = centerId;
		return this;
	}

	public T809ClientHandler setT809Manager(T809Manager t809Manager)
	{
		this.t809Manager = t809Manager;
		return this;
	}

	public T809ClientHandler setExchangeManager(ExchangeManager exchangeManager)
	{
		this.exchangeManager = exchangeManager;
		return this;
	}

	public T809ClientHandler setWebClientManager(WebClientManager webClientManager)
	{
		this.webClientManager = webClientManager;
		return this;
	}

	public T809ClientHandler setT809ServerEntity(ApplicationEntity t809ServerEntity)
	{
		this.t809ServerEntity = t809ServerEntity;
		return this;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception
	{
		ctx.fireChannelActive();
		login(ctx.channel(), centerId);
	}

	private void login(Channel channel, Integer centerId)
	{
		String ip = MsgUtil.getIpByChannel(channel);
		T809PlatformParam param = t809Manager.getPlatformParamByMainIp(ip, centerId);
		// Login is skipped with only an error log in three cases: no platform entry exists, the
		// main client flag is 0, or the link is already marked connected (status 1) with a verify
		// code above 10.
		if (param == null)
		{
			logger.error("主链路[" + ip + "],[" + centerId + "]登录无平台信息");
			return;
		}
		if (param.getMainClient().equals(0))
		{
			logger.error("主链路[" + ip + "]," + "[" + centerId + "]登录平台主链路未开启");
			return;
		}
		if (param.getMainStatus().equals(1) && param.getVerifyCode() > 10)
		{
			logger.error("主链路[" + ip + "],[" + centerId + "]登录主链路连接且校验码存在");
			return;
		}

		T809Login login = new T809Login();
		login.setDownLinkIp(t809ServerEntity.getHost());
		login.setDownLinkPort(t809ServerEntity.getPort());
		// The user name must be numeric; otherwise parseInt throws NumberFormatException out of
		// channelActive.
		login.setUserID(Integer.parseInt(param.getUserName()));
		login.setPassword(param.getPassword());
		// 4097 is the login request, and its reply arrives in channelRead as 4098.
		channel.writeAndFlush(msgUtil.getT809Message(4097, centerId, login));
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception
	{
		String ip = MsgUtil.getIpByChannel(ctx.channel());
		logger.info("T809主链路[" + ip + "]接收到消息：" + JSON.toJSONString(msg));
		// The cast relies on the decoder in front emitting T809Message. Here centerId comes from
		// the incoming header and shadows the field.
		T809Message message = (T809Message) msg;
		Integer msgID = message.getMsgHead().getMsgID();
		Integer centerId = message.getMsgHead().getMsgGNSSCenterId();
		// 发送给Web端
		WebClientManager.sendCheckT809MsgToWeb(msgUtil.getMsg(message));
		switch (msgID)
		{
		case 4098:
			LoginAck ack = (LoginAck) message.getMsgBody();
			StringBuilder loginMsg = new StringBuilder("T809应答主链路[" + ip + "];平台接入码:[" + centerId + "];登录返回:");
			switch (ack.getResult())
			{
			case 0:
				// On success the verify code and status 1 are set on the cached parameter and then
				// persisted, so a later login() skips while the code exceeds 10.
				t809Manager.getPlatformParamByMainIp(ip, centerId).setVerifyCode(ack.getVerifyCode());
				t809Manager.getPlatformParamByMainIp(ip, centerId).setMainStatus(1);
				t809Manager.updateStatusByMainIp(ip, centerId);
				// 发消息通知web端
				WebClientManager.sendCheckT809MsgToWeb(msgUtil.getT809StatusMsg());
				loginMsg.append("登录成功");
				// 重新发送断开期间的车辆交换请求
				reDownGpsInfoReq(ip, centerId);
				// 补传缓存的车辆定位信息
				reUpGpsInfo(ip, centerId);
				break;
			case 1:
				// Results 1–4 close the whole main link through T809Manager, while 5, 6 and
				// unknown codes only close this channel.
				t809Manager.closeMain(ip, centerId);
				loginMsg.append("IP地址不正确");
				break;
			case 2:
				t809Manager.closeMain(ip, centerId);
				loginMsg.append("接入码不正确");
				break;
			case 3:
				t809Manager.closeMain(ip, centerId);
				loginMsg.append("用户没有注册");
				break;
			case 4:
				t809Manager.closeMain(ip, centerId);
				loginMsg.append("密码错误");
				break;
			case 5:
				ctx.channel().close();
				loginMsg.append("资源紧张，稍后在连接(已经占用)");
				break;
			case 6:
				ctx.channel().close();
				loginMsg.append("其他原因");
				break;
			default:
				ctx.channel().close();
				loginMsg.append("其他返回值:" + ack.getResult());
				break;
			}
			// Every result, success included, is emailed and logged at error level.
			emailUtil.sendEmail("T809主链路连接反馈结果", "主链路IP:" + ip + "<br/>平台接入码:" + centerId + "<br/>" + loginMsg.toString());
			logger.error(loginMsg.toString());
			break;
		case 4100:
			logger.error("上级平台应答主链路[" + ip + "]注销");
			t809Manager.closeMain(ip, centerId);
			// The status push runs one second later on the channel's executor instead of inline
			// after closeMain.
			ctx.executor().schedule(() -> WebClientManager.sendCheckT809MsgToWeb(msgUtil.getT809StatusMsg()), 1, TimeUnit.SECONDS);
			break;
		case 36867:
			logger.error("上级平台应答从链路[" + ip + "]注销");
			// 36867 is answered with a 36868 sent over the branch link, not this channel.
			T809Message t809Message = msgUtil.getT809Message(36868, centerId, null);
			t809Manager.sendToBranchByServerIp(t809Message, ip, centerId);
			ctx.executor().schedule(() -> WebClientManager.sendCheckT809MsgToWeb(msgUtil.getT809StatusMsg()), 1, TimeUnit.SECONDS);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录成功后补传缓存的车辆定位信息
	 */
	private void reUpGpsInfo(String serverIp, Integer centerId)
	{
		// Only the entry for this server and center is replayed. The return values of the sends
		// are ignored, and clear() is called afterwards regardless.
		ReUpGpsInfo reInfo = reUpGpsInfoManager.getReInfo(serverIp, centerId);
		if (reInfo == null || reInfo.getGpsInfoList().isEmpty())
		{
			return;
		}

		List<ReGpsInfo> gpsInfoList = reInfo.getGpsInfoList();
		// One MainVehicleInfo with data type 4611 is reused and refilled for each batch.
		MainVehicleInfo vehicleInfo = new MainVehicleInfo();
		vehicleInfo.setVehicleNo(reInfo.getVehicleNo());
		vehicleInfo.setVehicleColor(reInfo.getVehicleColor());
		vehicleInfo.setDataType(4611);
		for (ReGpsInfo reGpsInfo : gpsInfoList)
		{
			reGpsInfo.setGnssCnt(reGpsInfo.getGpsList().size());
			// Length is 36 bytes per fix plus 1; for example, 3 fixes give 109.
			vehicleInfo.setDataLength((reGpsInfo.getGnssCnt() * 36) + 1);
			vehicleInfo.setData(JSON.parseObject(JSON.toJSONString(reGpsInfo)));
			t809Manager.sendToMainByServerIp(msgUtil.getT809Message(4608, centerId, vehicleInfo), serverIp, centerId);
		}
		reUpGpsInfoManager.clear();
	}

	/**
	 * 主链路断开后重新登录时，按记录的车辆重新发送交换请求
	 */
	private void reDownGpsInfoReq(String ip, Integer centerId)
	{
		// Runs only when ExchangeManager is active and channelInactive has recorded a break time.
		if (!exchangeManager.isActive() || exchangeManager.getBreakTime() == 0)
		{
			return;
		}
		Map<String, ExchangeManagerInfo> infoMap = exchangeManager.getInfoMap();
		MainVehicleInfo vehicleInfo = null;
		ExchangeVehicleReq req = null;
		T809Message t809Message = null;
		for (ExchangeManagerInfo info : infoMap.values())
		{
			req = new ExchangeVehicleReq();
			vehicleInfo = info.getInfo();
			// 补发断开期间: 起止时间为 UTC 秒
			req.setStartTime(exchangeManager.getBreakTime() / 1000);
			long nowTime = System.currentTimeMillis();
			// The end time is the stored end capped at now. Both are milliseconds divided down to
			// seconds with truncation, so 5,500 ms becomes 5.
			if (info.getEndTime() > nowTime)
			{
				req.setEndTime(nowTime / 1000);
			}
			else
			{
				req.setEndTime(info.getEndTime() / 1000);
			}
			// The stored vehicle info object is changed in place to carry the new time window.
			vehicleInfo.setData(JSON.parseObject(JSON.toJSONString(req)));
			t809Message = msgUtil.getT809Message(4608, centerId, vehicleInfo);
			t809Manager.sendToMainByServerIp(t809Message, ip, centerId);
		}
		// Clearing after the loop makes the replay happen once per recorded break.
		exchangeManager.clear();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception
	{
		String message = cause.getMessage();
		// Two peer-reset messages are logged without a stack trace, and anything else is logged
		// with it. The context is closed in every case, which in turn triggers channelInactive.
		if (message != null && message.contains("远程主机强迫关闭了一个现有的连接"))
		{
			logger.error("T809客服端服务器-远程主机强迫关闭了一个现有的连接" + cause.getMessage());
		}
		else if (message != null && message.contains("Connection reset by peer"))
		{
			logger.error("T809客服端服务器-远程主机强迫关闭了一个现有的连接" + cause.getMessage());
		}
		else
		{
			logger.error("T809客服端服务器未知异常-{}", cause.getMessage(), cause);
		}
		context.close();
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception
	{
		// 心跳发送
		T809Message t809Message = msgUtil.getT809Message(4101, centerId, null);
		String ip = MsgUtil.getIpByChannel(ctx.channel());
		boolean sent = t809Manager.sendToMainByServerIp(t809Message, ip, centerId);
		if (!sent)
		{
			ctx.close();
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception
	{
		logger.error("主链路[" + ctx.channel().remoteAddress().toString() + "]连接断开");

		// 记录服务器异常断开时间
		if (exchangeManager.isActive())
		{
			// This timestamp is what reDownGpsInfoReq later uses as the start of the replay
			// window.
			exchangeManager.setBreakTime(System.currentTimeMillis());
		}

		String ip = MsgUtil.getIpByChannel(ctx.channel());
		emailUtil.sendEmail("T809主链路异常断开", "主链路IP:" + ip + "<br/>平台接入码:" + centerId);

		// 将所有的从链路发送异常主动断开信息
		MainBreak mainBreak = new MainBreak();
		// A 4103 with error code 0 goes to the branch links before the main link is closed.
		mainBreak.setErrorCode(0);
		T809Message t809Message = msgUtil.getT809Message(4103, centerId, mainBreak);

		t809Manager.sendToBranchByServerIp(t809Message, ip, centerId);
		// The 500 ms sleep runs on this channel's thread and puts a gap between the branch notice
		// and closeMain.
		TimeUnit.MILLISECONDS.sleep(500);
		// 关闭上级平台整个主链路
		t809Manager.closeMain(ip, centerId);
		// The event is passed on before the channel is closed once more.
		ctx.fireChannelInactive();
		ctx.channel().close();
	}

}
