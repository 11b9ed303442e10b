/*
 * Handles inbound T809 messages on the branch link this server accepts from remote platforms. Each
 * decoded T809Message is echoed to the web clients, bound to its platform by remote IP and center
 * id, and dispatched by message id to a down* method. Until a connection passes checkVerify and is
 * recorded as the platform's branch channel, any other message closes that channel. The down*
 * methods unpack the body as a MainVehicleInfo, resolve the vehicle to its monitor and T808Device,
 * then send a T808 command to the device, a reply to the main link through
 * T809Manager.sendToMainByServerIp, or both. On disconnect, channelInactive notifies the main link
 * and closes the branch at once, then finishes the status reset, email and channel cleanup on
 * GlobalEventExecutor.
 */
package com.zw.protocol.t809.coder.factory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.PublicVariable;
import com.zw.component.F3ExecutorPoolCom;
import com.zw.component.RedisHelper;
import com.zw.component.VideoConfig;
import com.zw.domain.MonitorInfo;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.body.CallBack;
import com.zw.domain.msg.t808.body.DriverRecord;
import com.zw.domain.msg.t808.body.MediaStorage;
import com.zw.domain.msg.t808.body.Photograph;
import com.zw.domain.msg.t808.body.TravelRecordCM;
import com.zw.domain.msg.t808.video.FileUploadControl;
import com.zw.domain.msg.t808.video.RealTranmission;
import com.zw.domain.msg.t808.video.RealTranmissionControl;
import com.zw.domain.msg.t808.video.RemotePlayback;
import com.zw.domain.msg.t808.video.RemotePlaybackControl;
import com.zw.domain.msg.t808.video.VideoResources;
import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.T809PlatForm;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.domain.msg.t809.body.BranchClose;
import com.zw.domain.msg.t809.body.BranchConnectReq;
import com.zw.domain.msg.t809.body.BranchConnectionAck;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.domain.msg.t809.body.module.DownLoadMsgControl;
import com.zw.domain.msg.t809.body.module.DownLoadMsgStartUp;
import com.zw.domain.msg.t809.body.module.DownLoadMsgStartUpAck;
import com.zw.domain.msg.t809.body.module.DownPlaybackMsgControl;
import com.zw.domain.msg.t809.body.module.EnterpriseHandleAck;
import com.zw.domain.msg.t809.body.module.EnterpriseHandleReq;
import com.zw.domain.msg.t809.body.module.EnterpriseOnDutyAck;
import com.zw.domain.msg.t809.body.module.EnterpriseOnDutyReq;
import com.zw.domain.msg.t809.body.module.ExchangeVehicleAck;
import com.zw.domain.msg.t809.body.module.MainModule;
import com.zw.domain.msg.t809.body.module.MonitorReq;
import com.zw.domain.msg.t809.body.module.PlayBackMsgStartUp;
import com.zw.domain.msg.t809.body.module.PlayBackMsgStartUpAck;
import com.zw.domain.msg.t809.body.module.ReCarInfo;
import com.zw.domain.msg.t809.body.module.RealVideoFileListReq;
import com.zw.domain.msg.t809.body.module.RealVideoFileListReqAck;
import com.zw.domain.msg.t809.body.module.RealVideoMsg;
import com.zw.domain.msg.t809.body.module.RealVideoStartUp;
import com.zw.domain.msg.t809.body.module.RealVideoStartUpAck;
import com.zw.domain.msg.t809.body.module.SupervisionAck;
import com.zw.domain.msg.t809.body.module.SupervisionReq;
import com.zw.domain.msg.t809.body.module.TakePhotosReq;
import com.zw.domain.msg.t809.body.module.UpTravelReq;
import com.zw.domain.msg.t809.body.module.UpVehicleAck;
import com.zw.domain.msg.t809.body.module.VehicleMsgReq;
import com.zw.domain.msg.t809.body.module.VehicleStatic;
import com.zw.handle.DeviceManager;
import com.zw.handle.RegisterManager;
import com.zw.handle.WebClientManager;
import com.zw.handle.t809.ExchangeManager;
import com.zw.handle.t809.T809Manager;
import com.zw.handle.t809.T809MsgUpManager;
import com.zw.handle.zmq.XiZangWorker;
import com.zw.protocol.util.ConstantUtil;
import com.zw.protocol.util.DateTimeUtil;
import com.zw.protocol.util.EmailUtil;
import com.zw.protocol.util.FtpHelper;
import com.zw.protocol.util.JSONUtil;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * T809协议-服务端消息处理器
 *
 */
public class T809ServerHandler extends ChannelInboundHandlerAdapter {
	private final static Logger LOG = LoggerFactory.getLogger(T809ServerHandler.class);

    /**
     * 消息解析器
     */
    private MsgUtil msgUtil;

	/**
	 * 数据交互管理器
	 */
	private ExchangeManager exchangeManager;
    /**
     * Cache of previously built upward messages; downExgMsg replays entries stored under
     * "<vehicleNo>_<msgId>" keys.
     */
    private T809MsgUpManager t809MsgUpManager;
    private RegisterManager registerManager;
    private DeviceManager deviceManager;
    /**
     * Supplies the video server address, its ports and the FTP settings placed into video replies
     * and device commands.
     */
    private VideoConfig videoConfig;
    /**
     * Read only by downBaseMsg, which fetches the "<monitorId>_config_list" JSON to fill in the
     * owner's name and phone.
     */
    private RedisHelper redisHelper;
    /**
     * Used only after a disconnect, to send the notification mail from the delayed cleanup task.
     */
    private EmailUtil emailUtil;
    /**
     * Pool on which downDownloadMsgStartup runs one XiZangWorker per download request, keyed by
     * SIM card number and message serial.
     */
    private F3ExecutorPoolCom f3ExecutorPoolCom;

	/**
	 * 从链路管理器
	 */
	private T809Manager t809Manager;

    /**
     * Every setter returns this so the handler can be configured in one chained expression. All
     * collaborators must be set before the channel becomes active, because the read and disconnect
     * paths use them without checks.
     */
    public T809ServerHandler setF3ExecutorPoolCom(F3ExecutorPoolCom f3ExecutorPoolCom) {
        this.f3ExecutorPoolCom = f3ExecutorPoolCom;
        return this;
    }

    public T809ServerHandler setRedisHelper(RedisHelper redisHelper) {
        this.redisHelper = redisHelper;
        return this;
    }

    public T809ServerHandler setEmailUtil(EmailUtil emailUtil) {
        this.emailUtil = emailUtil;
        return this;
    }

    public T809ServerHandler setRegisterManager(RegisterManager registerManager) {
        this.registerManager = registerManager;
        return this;
    }

    public T809ServerHandler setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
        return this;
    }

    public T809ServerHandler setT809MsgUpManager(T809MsgUpManager t809MsgUpManager) {
        this.t809MsgUpManager = t809MsgUpManager;
        return this;
    }

    public T809ServerHandler setDeviceManager(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
        return this;
    }

    public T809ServerHandler setT809Manager(T809Manager t809Manager) {
        this.t809Manager = t809Manager;
        return this;
    }

	public T809ServerHandler setExchangeManager(ExchangeManager exchangeManager) {
		this.exchangeManager = exchangeManager;
		return this;
	}

    public T809ServerHandler setMsgUtil(MsgUtil msgUtil) {
        this.msgUtil = msgUtil;
        return this;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		LOG.info("T809从链路[" + ctx.channel().remoteAddress().toString() + "]接收到消息：" + JSON.toJSONString(msg));
		// The upstream decoder must produce a T809Message; any other type fails this cast.
		T809Message message = (T809Message) msg;
        Integer msgID = message.getMsgHead().getMsgID();
		Integer centerId = message.getMsgHead().getMsgGNSSCenterId();

        // The echo to the web clients happens before verification, so messages that are about to
        // be rejected are still shown.
        WebClientManager.sendCheckT809MsgToWeb(msgUtil.getMsg(message));

        //绑定通道
        String address = MsgUtil.getIpByChannel(ctx.channel());
		// The platform is found from the IP alone, without the port, together with the center id
		// in the header. The channel is bound on every message, including the login one, so the
		// platform already knows this channel when checkVerify runs.
		T809PlatformParam platformParam = t809Manager.getPlatformParamByBranchIp(address, centerId);
        t809Manager.setPlatChannel(ctx.channel(), platformParam.getId());
		// 校验码登录前只受理登录请求
		T809PlatForm verified = t809Manager.getT809PlatFormByBranchIp(address, centerId);
		// Only message 36865 may pass before login. Any other id closes the channel when no
		// verified platform record exists, or when that record's branch channel is a different
		// connection. For example, a second socket from an already logged-in IP is closed on its
		// first non-login message.
		if (msgID != 36865 && (verified == null || verified.getBranchChannel() != ctx.channel())) {
			ctx.channel().close();
			return;
		}

		// Ids that are not listed fall through to default and are silently ignored. Replies to the
		// first cases go straight back on this channel; the down* handlers reply through the main
		// link.
		switch (msgID) {
            case 36865:
                checkVerify(message.getMsgBody(), ctx.channel(), address, centerId);
                break;

            case 36867:
				// The reply uses id 36868 and carries no body.
				ctx.channel().writeAndFlush(msgUtil.getT809Message(36868, centerId, null));
                break;

			case 36869:
				//发送心跳确认包
				ctx.channel().writeAndFlush(msgUtil.getT809Message(36870, centerId, null));
				break;
            // The handlers that need the authorize code or zone description receive the whole
            // platform parameter; the rest get only its IP and the header's center id.
            case 38400:
                downBaseMsg(message.getMsgBody(), platformParam);
                break;
            case 38144:
                downCtrlMsg(message.getMsgBody(), platformParam.getIp(), centerId);
                break;
            case 37376:
                downExgMsg(message.getMsgBody(), platformParam.getIp(), centerId);
                break;
            case 37888:
                downWarnMsg(message.getMsgBody(), platformParam.getIp(), centerId);
                break;
            case 38912:
                downRealvideoMsg(message.getMsgBody(), platformParam);
                break;
            case 39680:
                downDownloadMsg(message.getMsgBody(), platformParam);
                break;
            case 39424:
                downPlaybackMsg(message.getMsgBody(), platformParam.getIp(), centerId);
                break;
            case 39168:
                downSearchMsg(message.getMsgBody(), platformParam);
                break;
            case 37632:
                downPlatformMsg(message.getMsgBody(), platformParam);
                break;
			default:
				break;
		}
    }

    /**
     * Silently returns when the vehicle, its device id or its device cannot be resolved, so no
     * answer at all reaches the main link in those cases. Only data type 39170 is handled.
     */
    private void downSearchMsg(Object body, T809PlatformParam platformParam) {
        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(body), MainVehicleInfo.class);
        MonitorInfo monitorInfo = deviceManager.getMonitorByNameAndColor(mainVehicleInfo.getVehicleNo(), String.valueOf(mainVehicleInfo.getVehicleColor()));
        if (monitorInfo == null) {
            return;
        }
        String deviceId = monitorInfo.getDeviceId();
        if (StringUtils.isEmpty(deviceId)) {
            return;
        }
        T808Device device = (T808Device) deviceManager.getDeviceByDeviceId(deviceId);
        if (device == null) {
            return;
        }
        T809Message t809Message = null;
        switch (mainVehicleInfo.getDataType()) {
            case 39170:
                RealVideoFileListReq realVideoFileListReq = JSON.parseObject(JSON.toJSONString(mainVehicleInfo.getData()), RealVideoFileListReq.class);
                // A missing authorize code counts as a mismatch. Only AuthorizeCode1 of the
                // platform is accepted.
                if (realVideoFileListReq.getAuthorizeCode() != null && realVideoFileListReq.getAuthorizeCode().equals(platformParam.getAuthorizeCode1())) {
                    VideoResources videoResources = new VideoResources();
                    videoResources.setChannelNum(realVideoFileListReq.getChannelId());
                    // Request times are in seconds; multiplying by 1000L turns them into
                    // milliseconds as a long before they are formatted as yyMMddHHmmss. For
                    // example, 1 second becomes 1000 ms.
                    videoResources.setStartTime(DateTimeUtil.getTimsStampToYYMMddHHmmss(realVideoFileListReq.getStartTime() * 1000L));
                    videoResources.setEndTime(DateTimeUtil.getTimsStampToYYMMddHHmmss(realVideoFileListReq.getEndTime() * 1000L));
                    videoResources.setAlarm(realVideoFileListReq.getAlarm());
                    videoResources.setVideoType(realVideoFileListReq.getAvitemType());
                    videoResources.setStreamType(realVideoFileListReq.getStreamType());
                    videoResources.setStorageType(realVideoFileListReq.getMemType());
                    videoResources.setFileSize(0L);
                    // On success only the device is queried; this method sends nothing to the main
                    // link in that case.
                    device.sendMsg(msgUtil.getT808Message(37381, videoResources, device));
                } else {
                    // 授权码校验失败，直接应答
                    RealVideoFileListReqAck realVideoFileListReqAck = new RealVideoFileListReqAck();
                    // A rejected request is answered with result 4 and an empty file list.
                    realVideoFileListReqAck.setResult(4);
                    realVideoFileListReqAck.setFileList(new ArrayList<>());
                    // The incoming MainVehicleInfo is reused as the reply envelope, so the vehicle
                    // number and color carry over while the data type and the fixed length of 5
                    // are overwritten.
                    mainVehicleInfo.setDataType(6402);
                    mainVehicleInfo.setDataLength(5);
                    t809Message = getT809Vehicle(realVideoFileListReqAck, 6400, mainVehicleInfo, platformParam.getCenterId());
                    t809Manager.sendToMainByServerIp(t809Message, platformParam.getIp(), platformParam.getCenterId());
                }
                break;
        }
    }

    /**
     * Resolves the vehicle to a device first and returns silently when that fails. 38913 starts a
     * live stream after checking the authorize code; 38914 controls a stream with no code check.
     */
    private void downRealvideoMsg(Object body, T809PlatformParam platformParam) {
        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(body), MainVehicleInfo.class);
        T809Message t809Message = null;
        MonitorInfo monitorInfo = deviceManager.getMonitorByNameAndColor(mainVehicleInfo.getVehicleNo(), String.valueOf(mainVehicleInfo.getVehicleColor()));
        if (monitorInfo == null) {
            return;
        }
        String deviceId = monitorInfo.getDeviceId();
        if (StringUtils.isEmpty(deviceId)) {
            return;
        }
        T808Device device = (T808Device) deviceManager.getDeviceByDeviceId(deviceId);
        if (device == null) {
            return;
        }
        switch (mainVehicleInfo.getDataType()) {
            case 38913:
                RealVideoStartUp realVideoStartUp = JSON.parseObject(JSON.toJSONString(mainVehicleInfo.getData()), RealVideoStartUp.class);
                if (realVideoStartUp.getAuthorizeCode() != null && realVideoStartUp.getAuthorizeCode().equals(platformParam.getAuthorizeCode1())) {
                    RealVideoStartUpAck realVideoStartUpAck = new RealVideoStartUpAck();
                    // The main link gets result 0 before the device is even told to stream, so the
                    // ack does not depend on the device's answer.
                    realVideoStartUpAck.setResult(0);
                    realVideoStartUpAck.setServerIp(videoConfig.checkServer);
                    realVideoStartUpAck.setServerPort(videoConfig.checkResourceTcpPort);
                    // Both the success and failure branches reply with type 6145, length 35 and
                    // message 6144.
                    mainVehicleInfo.setDataType(6145);
                    mainVehicleInfo.setDataLength(35);
                    t809Message = getT809Vehicle(realVideoStartUpAck, 6144, mainVehicleInfo, platformParam.getCenterId());
                    t809Manager.sendToMainByServerIp(t809Message, platformParam.getIp(), platformParam.getCenterId());
                    RealTranmission realTranmission = new RealTranmission();
                    realTranmission.setChannelNum(realVideoStartUp.getChannelId());
                    realTranmission.setServerIp(videoConfig.checkServer);
                    realTranmission.setStreamType(0);
                    realTranmission.setType(0);
                    // Maps the requested media type onto the device's type field: 0 becomes 0, 1
                    // becomes 3, 2 becomes 1, and any other value becomes 0. For example, a
                    // request with avitemType 2 sends type 1 to the device.
                    switch (realVideoStartUp.getAvitemType()) {
                        case 0: {
                            realTranmission.setType(0);
                            break;
                        }
                        case 1: {
                            realTranmission.setType(3);
                            break;
                        }
                        case 2: {
                            realTranmission.setType(1);
                            break;
                        }
                        default: {
                            realTranmission.setType(0);
                            break;
                        }
                    }
                    // The device is pointed at checkServer over TCP on checkTcpPort; the UDP port
                    // is sent as 0.
                    realTranmission.setTcpPort(videoConfig.checkTcpPort);
                    realTranmission.setUdpPort(0);
                    device.sendMsg(msgUtil.getT808Message(37121, realTranmission, device));
                } else {
                    RealVideoStartUpAck realVideoStartUpAck = new RealVideoStartUpAck();
                    // A failed authorize code gets result 4, and no command is sent to the device.
                    realVideoStartUpAck.setResult(4);
                    realVideoStartUpAck.setServerIp(videoConfig.checkServer);
                    realVideoStartUpAck.setServerPort(videoConfig.checkTcpPort);
                    mainVehicleInfo.setDataType(6145);
                    mainVehicleInfo.setDataLength(35);
                    t809Message = getT809Vehicle(realVideoStartUpAck, 6144, mainVehicleInfo, platformParam.getCenterId());
                    t809Manager.sendToMainByServerIp(t809Message, platformParam.getIp(), platformParam.getCenterId());
                }
                break;
            case 38914:
                // The only value taken from the request is the channel id; every other control
                // field is sent as 0.
                RealVideoMsg realVideoMsg = JSON.parseObject(JSON.toJSONString(mainVehicleInfo.getData()), RealVideoMsg.class);
                RealTranmissionControl realTranmissionControl = new RealTranmissionControl();
                realTranmissionControl.setChannelNum(realVideoMsg.getChannelId());
                realTranmissionControl.setChangeStreamType(0);
                realTranmissionControl.setCloseVideoType(0);
                realTranmissionControl.setControl(0);
                device.sendMsg(msgUtil.getT808Message(37122, realTranmissionControl, device));
                break;
        }
    }

    /**
     * Resolves the vehicle to a device and returns silently when that fails. It takes only the IP
     * and center id because neither playback path checks an authorize code.
     */
    private void downPlaybackMsg(Object body, String serverIp, Integer centerId) {
        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(body), MainVehicleInfo.class);
        MonitorInfo monitorInfo = deviceManager.getMonitorByNameAndColor(mainVehicleInfo.getVehicleNo(), String.valueOf(mainVehicleInfo.getVehicleColor()));
        if (monitorInfo == null) {
            return;
        }
        String deviceId = monitorInfo.getDeviceId();
        if (StringUtils.isEmpty(deviceId)) {
            return;
        }
        T808Device device = (T808Device) deviceManager.getDeviceByDeviceId(deviceId);
        if (device == null) {
            return;
        }
        switch (mainVehicleInfo.getDataType()) {
            case 39425:
                downPlaybackMsgStartup(mainVehicleInfo, device, serverIp, centerId);
                break;
            case 39426:
                downPlaybackMsgControl(mainVehicleInfo, device);
                break;
        }
    }

    private void downPlaybackMsgControl(MainVehicleInfo mainVehicleInfo, T808Device device) {
        DownPlaybackMsgControl downPlaybackMsgControl =
                JSON.parseObject(JSON.toJSONString(mainVehicleInfo.getData()), DownPlaybackMsgControl.class);
        RemotePlaybackControl remotePlaybackControl = new RemotePlaybackControl();
        // The channel number is always 0 here, whatever channel the request names.
        remotePlaybackControl.setChannelNum(0);
        // The drag position arrives in seconds and is converted to milliseconds before formatting,
        // in the same way as the start and end times.
        remotePlaybackControl.setDragPlaybackTime(DateTimeUtil.getTimsStampToYYMMddHHmmss(downPlaybackMsgControl.getDateTime() * 1000L));
        remotePlaybackControl.setForwardOrRewind(downPlaybackMsgControl.getFastTime());
        remotePlaybackControl.setRemote(downPlaybackMsgControl.getControlType());
        device.sendMsg(msgUtil.getT808Message(37378, remotePlaybackControl, device));
    }

    /**
     * Sends the device its playback command first and then acknowledges the main link with result
     * 0 without waiting for the device. The ack points at checkServer and checkResourceTcpPort.
     */
    private void downPlaybackMsgStartup(MainVehicleInfo mainVehicleInfo, T808Device device, String serverIp, Integer centerId) {
        PlayBackMsgStartUp playBackMsgStartUp =
                JSON.parseObject(JSON.toJSONString(mainVehicleInfo.getData()), PlayBackMsgStartUp.class);
        RemotePlayback remotePlayback = new RemotePlayback();
        remotePlayback.setChannelNum(playBackMsgStartUp.getChannelId());
        // End and start times both go from seconds to milliseconds to yyMMddHHmmss text.
        remotePlayback.setEndTime(DateTimeUtil.getTimsStampToYYMMddHHmmss(playBackMsgStartUp.getPlayBackEndTine() * 1000L));
        remotePlayback.setStartTime(DateTimeUtil.getTimsStampToYYMMddHHmmss(playBackMsgStartUp.getPlayBackStartTine() * 1000L));
        remotePlayback.setServerIp(videoConfig.checkServer);
        remotePlayback.setTcpPort(videoConfig.checkTcpPort);
        // UDP port, fast-forward setting and remote mode are all fixed at 0; stream, storage and
        // media type are copied from the request.
        remotePlayback.setUdpPort(0);
        remotePlayback.setForwardOrRewind(0);
        remotePlayback.setVideoType(playBackMsgStartUp.getAvitemType());
        remotePlayback.setStreamType(playBackMsgStartUp.getStreamType());
        remotePlayback.setStorageType(playBackMsgStartUp.getMemType());
        remotePlayback.setRemoteMode(0);
        device.sendMsg(msgUtil.getT808Message(37377, remotePlayback, device));

        PlayBackMsgStartUpAck playBackMsgStartUpAck = new PlayBackMsgStartUpAck();
        playBackMsgStartUpAck.setResult(0);
        playBackMsgStartUpAck.setServerIp(videoConfig.checkServer);
        playBackMsgStartUpAck.setServerPort(videoConfig.checkResourceTcpPort);
        // The envelope is rewritten as type 6657 with length 35 and sent inside message 6656.
        mainVehicleInfo.setDataType(6657);
        mainVehicleInfo.setDataLength(35);
        T809Message t809Message = getT809Vehicle(playBackMsgStartUpAck, 6656, mainVehicleInfo, centerId);
        t809Manager.sendToMainByServerIp(t809Message, serverIp, centerId);
    }

    /**
     * Resolves the vehicle to a device and returns silently when that fails. 39681 starts an
     * upload to FTP, and 39683 controls an upload already in progress.
     */
    private void downDownloadMsg(Object body, T809PlatformParam platformParam) {
        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(body), MainVehicleInfo.class);
        MonitorInfo monitorInfo = deviceManager.getMonitorByNameAndColor(mainVehicleInfo.getVehicleNo(), String.valueOf(mainVehicleInfo.getVehicleColor()));
        if (monitorInfo == null) {
            return;
        }
        String deviceId = monitorInfo.getDeviceId();
        if (StringUtils.isEmpty(deviceId)) {
            return;
        }
        T808Device device = (T808Device) deviceManager.getDeviceByDeviceId(deviceId);
        if (device == null) {
            return;
        }
        switch (mainVehicleInfo.getDataType()) {
            case 39681:
                downDownloadMsgStartup(mainVehicleInfo, platformParam, device);
                break;
            case 39683:
                downDownloadMsgControl(mainVehicleInfo, device);
                break;
        }
    }

    /**
     * The platform's session id is passed through as the serial of the upload to control, and its
     * type as the control value.
     */
    private void downDownloadMsgControl(MainVehicleInfo mainVehicleInfo, T808Device device) {
        DownLoadMsgControl downLoadMsgControl = JSON.parseObject(JSON.toJSONString(mainVehicleInfo.getData()), DownLoadMsgControl.class);
        FileUploadControl fileUploadControl = new FileUploadControl();
        fileUploadControl.setControl(downLoadMsgControl.getType());
        fileUploadControl.setMsgSn(downLoadMsgControl.getSessionId());

        // Lookup of the monitor again; nothing is sent if the vehicle no longer maps to a monitor
        // with a device id.
        MonitorInfo monitorInfo = deviceManager.getMonitorByNameAndColor(mainVehicleInfo.getVehicleNo(), String.valueOf(mainVehicleInfo.getVehicleColor()));
        if (monitorInfo == null) {
            return;
        }
        String deviceId = monitorInfo.getDeviceId();
        if (StringUtils.isEmpty(deviceId)) {
            return;
        }
        device.sendMsg(msgUtil.getT808Message(37383, fileUploadControl, device));
    }

    /**
     * Checks the authorize code, then asks the device to upload the requested recording to FTP and
     * starts a worker that follows that upload. A mismatch gets an immediate result-4 reply.
     */
    private void downDownloadMsgStartup(MainVehicleInfo mainVehicleInfo, T809PlatformParam platformParam, T808Device device) {
        DownLoadMsgStartUp downLoadMsgStartUp =
                JSONUtil.stringToOjbect(mainVehicleInfo.getData(), DownLoadMsgStartUp.class);
        if (downLoadMsgStartUp.getAuthorizeCode() != null && downLoadMsgStartUp.getAuthorizeCode().equals(platformParam.getAuthorizeCode1())) {
            MediaStorage mediaStorage = new MediaStorage();
            mediaStorage.setFtpUrl(videoConfig.vedioFtpHost);
            mediaStorage.setPort(videoConfig.vedioFtpPort);
            mediaStorage.setUserName(videoConfig.vedioFtpName);
            mediaStorage.setPwd(videoConfig.vedioFtpPwd);
            // Adding the current time in milliseconds gives each request its own directory. The
            // same path goes to the FTP folder creation, putCheckVideoFile and the worker, so all
            // three point at one location.
            mediaStorage.setFilePath(videoConfig.vedioFtpPath + "/" + System.currentTimeMillis());
            mediaStorage.setChannelNumber(downLoadMsgStartUp.getChannelId());
            mediaStorage.setStartTime(DateTimeUtil.getTimsStampToYYMMddHHmmss(downLoadMsgStartUp.getStartTine() * 1000L));
            mediaStorage.setEndTime(DateTimeUtil.getTimsStampToYYMMddHHmmss(downLoadMsgStartUp.getEndTine() * 1000L));
            mediaStorage.setAlarm(downLoadMsgStartUp.getAlarmType());
            mediaStorage.setMediaType(downLoadMsgStartUp.getAvitemType());
            mediaStorage.setBitstream(downLoadMsgStartUp.getStreamType());
            mediaStorage.setStorageAddress(downLoadMsgStartUp.getMemType());
            mediaStorage.setDuty(7);
            // 预先在FTP上创建上传目录，失败时忽略
            try {
                // The folder is created by logging in to checkServer with the video FTP port and
                // credentials.
                FtpHelper ftpHelper = new FtpHelper(videoConfig.checkServer,
                        videoConfig.vedioFtpPort,
                        videoConfig.vedioFtpName,
                        videoConfig.vedioFtpPwd);
                ftpHelper.connectFTPServer();
                ftpHelper.createFold(mediaStorage.getFilePath());
            } catch (Exception e) {

            }

            // The expected file size is looked up by a "start-end" key in seconds; for example,
            // start 100 and end 200 gives the key "100-200". When there is no entry, the default
            // is 50 * 1024 * 1024 = 52,428,800 bytes.
            Integer fileSize = PublicVariable.DWON_FILE_LIST.get(downLoadMsgStartUp.getStartTine() + "-" + downLoadMsgStartUp.getEndTine());
            if (fileSize ==null) {
                fileSize = 50 * 1024 * 1024;
            }
            // The T808 message is built before it is sent so that its serial number is known. The
            // serial is registered with putCheckVideoFile, in DWON_FILE_MSG as
            // "<deviceNumber>_<serial>" and in the worker key "<sim>_<serial>" before the device
            // gets the command.
            T808Message t808Message = msgUtil.getT808Message(37382, mediaStorage, device);
            Integer msgSn = t808Message.getMsgHead().getMsgSN();
            t809Manager.putCheckVideoFile(t808Message.getMsgHead().getMobile(), msgSn, mediaStorage.getFilePath());
            PublicVariable.DWON_FILE_MSG.add(device.getDeviceNumber() + "_" + msgSn);
            XiZangWorker xiZangWorker = new XiZangWorker(t809Manager, msgUtil, msgSn
                    , fileSize, device, videoConfig, mediaStorage.getFilePath());
            f3ExecutorPoolCom.getF3ExecutorPool().executeRunnable(device.getSimcardNumber()
                    + "_" + msgSn, xiZangWorker);
            device.sendMsg(t808Message);

        } else {
            // A rejected request gets result 4 with session id 0, sent as type 6913 with length 3
            // inside message 6912.
            DownLoadMsgStartUpAck downLoadMsgStartUpAck = new DownLoadMsgStartUpAck();
            downLoadMsgStartUpAck.setResult(4);
            downLoadMsgStartUpAck.setSessionId(0);
            mainVehicleInfo.setDataLength(3);
            mainVehicleInfo.setDataType(6913);
            T809Message t809Message = getT809Vehicle(downLoadMsgStartUpAck, 6912, mainVehicleInfo, platformParam.getCenterId());
            t809Manager.sendToMainByServerIp(t809Message, platformParam.getIp(), platformParam.getCenterId());
        }
    }

    /**
     * Only the supervision request 37889 is handled, and it is always acknowledged with result 1;
     * other data types get no reply.
     */
    private void downWarnMsg(Object body, String serverIp, Integer centerId) {
        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(body), MainVehicleInfo.class);
        int type = mainVehicleInfo.getDataType();
        switch (type) {
            //报警督办请求
            case 37889:
                SupervisionReq supervisionReq = JSON.parseObject(JSONObject.toJSONString(mainVehicleInfo.getData()), SupervisionReq.class);
                SupervisionAck supervisionAck = new SupervisionAck();
                // intValue narrows the supervision id to an int, so a value outside the int range
                // wraps.
                supervisionAck.setSupervisionId(supervisionReq.getSupervisionId().intValue());
                supervisionAck.setResult(1);
                mainVehicleInfo.setDataType(5121);
                mainVehicleInfo.setDataLength(5);
                // The ack replaces the request data as a JSONObject, and msgUtil then encodes the
                // envelope as message 5120 for the main link.
                mainVehicleInfo.setData(JSON.parseObject(JSON.toJSONString(supervisionAck)));
                t809Manager.sendToMainByServerIp(msgUtil.getT809Message(5120, centerId, mainVehicleInfo), serverIp, centerId);
                break;
            default:break;
        }
    }

    /**
     * Answers two platform queries with fixed content and no lookup of vehicle or device; both
     * replies travel inside message 4864.
     */
    private void downPlatformMsg(Object body, T809PlatformParam platformParam) {
        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(body), MainVehicleInfo.class);
        String serverIp = platformParam.getIp();
        Integer centerId = platformParam.getCenterId();
        int type = mainVehicleInfo.getDataType();
        switch (type) {
            case 37637:
                EnterpriseOnDutyReq enterpriseOnDutyReq = JSON.parseObject(JSONObject.toJSONString(mainVehicleInfo.getData()), EnterpriseOnDutyReq.class);
                EnterpriseOnDutyAck enterpriseOnDutyAck = new EnterpriseOnDutyAck();
                enterpriseOnDutyAck.setDutyman("liantiao");
                enterpriseOnDutyAck.setInfoId(enterpriseOnDutyReq.getInfoId().intValue());
                enterpriseOnDutyAck.setInfoContent("收到");
                // The declared length is the content's byte count in T808_STRING_CODE, and the
                // data length adds 63 to it. With two bytes per character, for example, the
                // two-character reply gives 4 and a data length of 67.
                enterpriseOnDutyAck.setInfoLength(enterpriseOnDutyAck.getInfoContent().getBytes(ConstantUtil.T808_STRING_CODE).length);
                mainVehicleInfo.setDataType(4869);
                mainVehicleInfo.setDataLength(63 + enterpriseOnDutyAck.getInfoLength());
                mainVehicleInfo.setData(JSON.parseObject(JSON.toJSONString(enterpriseOnDutyAck)));
                t809Manager.sendToMainByServerIp(msgUtil.getT809Message(4864, centerId, mainVehicleInfo), serverIp, centerId);
                break;
            case 37638:
                EnterpriseHandleReq enterpriseHandleReq = JSON.parseObject(JSONObject.toJSONString(mainVehicleInfo.getData()), EnterpriseHandleReq.class);
                EnterpriseHandleAck enterpriseHandleAck = new EnterpriseHandleAck();
                enterpriseHandleAck.setDutyman("liantiao");
                enterpriseHandleAck.setInfoId(enterpriseHandleReq.getInfoId().intValue());
                enterpriseHandleAck.setResult(1);
                mainVehicleInfo.setDataType(4870);
                // The handling ack always reports result 1 with a fixed data length of 60.
                mainVehicleInfo.setDataLength(60);
                mainVehicleInfo.setData(JSON.parseObject(JSON.toJSONString(enterpriseHandleAck)));
                t809Manager.sendToMainByServerIp(msgUtil.getT809Message(4864, centerId, mainVehicleInfo), serverIp, centerId);
                break;
            default:break;
        }
    }

    /**
     * Answers static-vehicle queries with data type 38401 and ignores every other type. Unlike the
     * other handlers, it resolves the vehicle through RegisterManager, so an unregistered vehicle
     * gets no reply at all.
     */
    private void downBaseMsg(Object body, T809PlatformParam platformParam) {
        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(body), MainVehicleInfo.class);
        String serverIp = platformParam.getIp();
        Integer centerId = platformParam.getCenterId();
        int type = mainVehicleInfo.getDataType();
        switch (type) {
            case 38401:
                MonitorInfo monitorInfo = registerManager.getRegisteredMonitorByName(mainVehicleInfo.getVehicleNo(), mainVehicleInfo.getVehicleColor());
                if (monitorInfo != null) {
                    // The monitor's config JSON is optional; when it is empty or missing, the
                    // owner name and phone stay unset.
                    String monitorJson = redisHelper.get(monitorInfo.getMonitorId() + "_config_list", 10);
                    ReCarInfo reCarInfo = new ReCarInfo();
                    VehicleStatic vehicle = new VehicleStatic();
                    // The VIN field is filled with the vehicle number from the request, and the
                    // owner id with the platform's center id.
                    vehicle.setVin(mainVehicleInfo.getVehicleNo());
                    vehicle.setVehicleColor(String.valueOf(mainVehicleInfo.getVehicleColor()));
                    vehicle.setVehicleType(monitorInfo.getVechicleTypeCode());
                    vehicle.setTransType(monitorInfo.getTransType());
                    vehicle.setVehicleNationality(platformParam.getZoneDescription());
                    vehicle.setOwersId(String.valueOf(centerId));
                    JSONObject monitor = null;
                    if (StringUtils.isNotEmpty(monitorJson)) {
                        monitor = JSONObject.parseObject(monitorJson);
                        vehicle.setOwersName(monitor.getString("groupName"));
                        vehicle.setOwersTel(monitor.getString("groupPhone"));
                    }
                    reCarInfo.setVehicle(vehicle);
                    mainVehicleInfo.setDataType(5633);
                    // The declared length is the byte count of the VehicleStatic's toString in
                    // T808_STRING_CODE, so any change to that toString output changes the length
                    // sent.
                    mainVehicleInfo.setDataLength(vehicle.toString().getBytes(ConstantUtil.T808_STRING_CODE).length);
                    mainVehicleInfo.setData(JSON.parseObject(JSON.toJSONString(reCarInfo)));
                    t809Manager.sendToMainByServerIp(msgUtil.getT809Message(5632, centerId, mainVehicleInfo), serverIp, centerId);
                }
                break;
            default:break;
        }
    }

    /**
     * The device is looked up once, before the switch, and stays null when the monitor is missing.
     * The cases that command the device are skipped when it is null, while 38147 and 38149 always
     * answer the main link.
     */
    private void downCtrlMsg(Object body, String serverIp, Integer centerId) throws Exception {
        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(body), MainVehicleInfo.class);
        int type = mainVehicleInfo.getDataType();
        T809Message t809Message = null;
        UpVehicleAck upVehicleAck = null;
        MonitorInfo monitorInfo = deviceManager.getMonitorByNameAndColor(mainVehicleInfo.getVehicleNo(), String.valueOf(mainVehicleInfo.getVehicleColor()));
        T808Device device = null;
        if (monitorInfo !=null) {
            String deviceId = monitorInfo.getDeviceId();
            device = (T808Device) deviceManager.getDeviceByDeviceId(deviceId);
        }
        switch (type) {
            case 38145:
                MonitorReq monitorReq = JSON.parseObject(JSONObject.toJSONString(mainVehicleInfo.getData()), MonitorReq.class);
                CallBack callBack = new CallBack();
                // Sign 1 is sent together with the number to call back, taken from the request's
                // MonitorTel.
                callBack.setSign(1);
                callBack.setMobile(monitorReq.getMonitorTel());
                if (device !=null) {
                    device.sendMsg(msgUtil.getT808Message(33792, callBack, device));
                }
                break;
            //拍照
            case 38146:
                TakePhotosReq takePhotosReq = JSON.parseObject(JSONObject.toJSONString(mainVehicleInfo.getData()), TakePhotosReq.class);
                Photograph photograph = new Photograph();
                // Only the lens id and the resolution come from the request; command 1 and the
                // picture settings (quality 10, luminance 200, contrast 100, saturation 100,
                // chroma 200) are fixed.
                photograph.setWayID(takePhotosReq.getLensId());
                photograph.setCommand(1);
                photograph.setTime(0);
                photograph.setSaveSign(0);
                photograph.setDistinguishability(takePhotosReq.getSize());
                photograph.setQuality(10);
                photograph.setLuminance(200);
                photograph.setContrast(100);
                photograph.setSaturability(100);
                photograph.setChroma(200);
                if (device !=null) {
                    device.sendMsg(msgUtil.getT808Message(34817, photograph, device));
                }
                break;
            case 38147:
                VehicleMsgReq vehicleMsgReq = JSON.parseObject(JSONObject.toJSONString(mainVehicleInfo.getData()), VehicleMsgReq.class);
                upVehicleAck = new UpVehicleAck();
                // The ack echoes the request's message sequence and reports 1 instead of 0 when no
                // device was found.
                upVehicleAck.setMsgID(vehicleMsgReq.getMsgSequence());
                upVehicleAck.setResult(0);
                if (device == null) {
                    upVehicleAck.setResult(1);
                }
                mainVehicleInfo.setDataType(5379);
                mainVehicleInfo.setDataLength(5);
                mainVehicleInfo.setData(JSON.parseObject(JSON.toJSONString(upVehicleAck)));
                t809Message = msgUtil.getT809Message(5376, centerId, mainVehicleInfo);
                t809Manager.sendToMainByServerIp(t809Message, serverIp, centerId);
                break;
            //下发行驶记录数据命令
            case 38148:
                UpTravelReq upTravelReq = JSON.parseObject(JSONObject.toJSONString(mainVehicleInfo.getData()), UpTravelReq.class);
                TravelRecordCM travelRecordCM = new TravelRecordCM();
                travelRecordCM.setCw(upTravelReq.getCommandType());
                travelRecordCM.setBeginTime(upTravelReq.getBeginTime());
                travelRecordCM.setEndTime(upTravelReq.getEndTime());
                travelRecordCM.setProtocolType(upTravelReq.getProtocolType());
                DriverRecord driverRecord = new DriverRecord();
                // The record header carries tag 0xAA55, the requested command word, and length and
                // reserved fields of 0.
                driverRecord.setTag(0xAA55);
                driverRecord.setCW(travelRecordCM.getCw());
                driverRecord.setLen(0);
                driverRecord.setKeep(0);
                travelRecordCM.setData(driverRecord);
                if (device != null) {
                    device.sendMsg(msgUtil.getT808Message(34560, travelRecordCM, device));
                }
                break;
            case 38149:
                upVehicleAck = new UpVehicleAck();
                // The checks run in order and the last one wins. Both found gives 0; monitor
                // without device gives 2; a missing monitor first sets 2, because the device is
                // also null, and then 1.
                upVehicleAck.setResult(0);
                if (device == null) {
                    upVehicleAck.setResult(2);
                }
                if (monitorInfo == null) {
                    upVehicleAck.setResult(1);
                }
                mainVehicleInfo.setDataType(5381);
                mainVehicleInfo.setDataLength(1);
                mainVehicleInfo.setData(JSON.parseObject(JSON.toJSONString(upVehicleAck)));
                t809Message = msgUtil.getT809Message(5376, centerId, mainVehicleInfo);
                t809Manager.sendToMainByServerIp(t809Message, serverIp, centerId);
                break;
            default:break;
        }
    }

    /**
     * Answers exchange messages. Two ids are answered with a header-only reply, one updates
     * ExchangeManager from the platform's ack, and two replay cached upward messages for the
     * vehicle.
     */
    private void downExgMsg(Object body, String serverIp, Integer centerId) {
        MainVehicleInfo mainVehicleInfo = JSON.parseObject(JSON.toJSONString(body), MainVehicleInfo.class);
        int type = mainVehicleInfo.getDataType();
        T809Message t809Message = null;
        switch (type) {
            case 37381:
                // The reply declares a data length of 0 and is sent as type 4613 (and 4614 in the
                // next case) inside message 4608.
                mainVehicleInfo.setDataType(4613);
                mainVehicleInfo.setDataLength(0);
                t809Message = msgUtil.getT809Message(4608, centerId, mainVehicleInfo);
                t809Manager.sendToMainByServerIp(t809Message, serverIp, centerId);
                break;
            case 37382:
                mainVehicleInfo.setDataType(4614);
                mainVehicleInfo.setDataLength(0);
                t809Message = msgUtil.getT809Message(4608, centerId, mainVehicleInfo);
                t809Manager.sendToMainByServerIp(t809Message, serverIp, centerId);
                break;
            case 37383:
                ExchangeVehicleAck vehicleAck = JSON.parseObject(JSONObject.toJSONString(mainVehicleInfo.getData()), ExchangeVehicleAck.class);
                // Result 0 switches the whole exchange manager to active. Any other result removes
                // only this vehicle, keyed as "<vehicleNo>-<color>".
                if (vehicleAck.getResult() == 0) {
                    exchangeManager.setActive(true);
                } else {
                    //交换失败，移除该交换对象
                    exchangeManager.removeExchangeInfo(mainVehicleInfo.getVehicleNo() + "-" + mainVehicleInfo.getVehicleColor());
                }
                break;
            case 37386:
                // Replays the message cached under "<vehicleNo>_4618" after retargeting its header
                // to this platform's center id and IP; nothing is sent when no entry exists. The
                // next case does the same with 4619.
                String driver_info_key = mainVehicleInfo.getVehicleNo() + "_" + 4618;
                t809Message = t809MsgUpManager.getMsg(driver_info_key);
                if (t809Message != null) {
                    t809Message.getMsgHead().setMsgGNSSCenterId(centerId);
                    t809Message.getMsgHead().setServerIp(serverIp);
                    t809Manager.sendToMainByServerIp(t809Message, serverIp, centerId);
                }
                break;
            case 37387:
                String ewaybill_key = mainVehicleInfo.getVehicleNo() + "_" + 4619;
                t809Message = t809MsgUpManager.getMsg(ewaybill_key);
                if (t809Message != null) {
                    t809Message.getMsgHead().setMsgGNSSCenterId(centerId);
                    t809Message.getMsgHead().setServerIp(serverIp);
                    t809Manager.sendToMainByServerIp(t809Message, serverIp, centerId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The body is cast directly, so the decoder must produce a BranchConnectReq for message 36865.
     * A wrong code gets result 1 and leaves the channel open, but the next non-login message is
     * then closed by the check in channelRead.
     */
    private void checkVerify(Object body, Channel channel, String address, Integer centerId) throws Exception {
        BranchConnectReq branchConnectReq = (BranchConnectReq) body;
        BranchConnectionAck branchConnectionAck = new BranchConnectionAck();
        branchConnectionAck.setResult(0);
        if (branchConnectReq.getVerifyCode() != t809Manager.getPlatformParamByBranchIp(address, centerId).getVerifyCode().intValue()) {
            branchConnectionAck.setResult(1);
            channel.writeAndFlush(msgUtil.getT809Message(36866, centerId, branchConnectionAck));
            return;
        }
        //设置为登录状态
        t809Manager.getPlatformParamByBranchIp(address, centerId).setBranchStatus(1);
        t809Manager.updateStatusByBranchIp(address, centerId);
        t809Manager.setBranchChannel(channel, centerId);
        WebClientManager.sendCheckT809MsgToWeb(msgUtil.getT809StatusMsg());
        // The ack with result 0 goes out last, after the web clients have been sent the new
        // status.
        channel.writeAndFlush(msgUtil.getT809Message(36866, centerId, branchConnectionAck));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, Throwable cause) throws Exception {
        if (cause.getMessage() != null && cause.getMessage().contains("远程主机强迫关闭了一个现有的连")) {
            LOG.error("T809-从链路-Unexpected exception from downstream, cause={}", cause.getMessage());
            context.close();
            return;
        }
        LOG.error("T809-从链路-Unexpected exception from downstream, cause={}", cause.getMessage(), cause);
        context.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // 断开连接后重置从链路状态，并且服务端主动关闭该通道
        String address = MsgUtil.getIpByChannel(ctx.channel());
        String remoteChannelIp = ctx.channel().remoteAddress().toString();
        T809PlatForm t809PlatForm = t809Manager.getPlatChannel(remoteChannelIp);
        Integer centerId = t809Manager.getCenterIdByChannel(remoteChannelIp);
        // 平台的从链路是另一条通道时只移除本通道，不断开已登录的从链路
        if (t809PlatForm != null && t809PlatForm.getBranchChannel() != null && t809PlatForm.getBranchChannel() != ctx.channel()) {
            t809Manager.removeChannel(remoteChannelIp);
            return;
        }
        // The main link is told with message 4104, reason 0, only when a platform record was found
        // for this channel.
        if (t809PlatForm != null) {
            //通知主链路从链路已断开
            BranchClose branchClose = new BranchClose();
            branchClose.setReasonCode(0);
            T809Message t809Message = msgUtil.getT809Message(4104, centerId, branchClose);
            t809Manager.sendToMainByT809Plat(t809Message, t809PlatForm);
        }
        // The branch is closed at once. The status reset, mail and channel removal below wait
        // about 1.5 seconds on GlobalEventExecutor.
        t809Manager.closeBranch(address, centerId);
        // 等待与邮件在事件循环外执行, 不阻塞同一线程上的其它通道
        GlobalEventExecutor.INSTANCE.submit(() -> {
            // 睡眠1s
            Thread.sleep(1000);
            //设置为未登录状态
            t809Manager.getPlatformParamByBranchIp(address, centerId).setBranchStatus(0);
            t809Manager.updateStatusByBranchIp(address, centerId);
            Thread.sleep(500);
            emailUtil.sendEmail("T809从链路异常断开", "T809从链路IP:" + address + "<br/>平台接入码:" + centerId);
            LOG.error("T809从链路[" + remoteChannelIp + "]连接断开");
            WebClientManager.sendCheckT809MsgToWeb(msgUtil.getT809StatusMsg());
            t809Manager.removeChannel(remoteChannelIp);
            // The inactive event reaches later handlers only after the delayed work has run, and
            // the channel is closed again explicitly at the end.
            ctx.fireChannelInactive();
            ctx.channel().close();
            return null;
        }).addListener(f -> {
            // 异常仍交给 exceptionCaught 记录
            if (!f.isSuccess()) {
                // A failure anywhere in the task, including the mail or a status update, is passed
                // to exceptionCaught, which logs it and closes the context.
                exceptionCaught(ctx, f.cause());
            }
        });
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
    }

    /**
     * The module is serialized and parsed back into a JSONObject and stored as the envelope's
     * data, so the caller's MainVehicleInfo is changed in place. The message is then built with
     * the given id and center id.
     */
    private T809Message getT809Vehicle(MainModule mainModule, Integer msgId, MainVehicleInfo mainVehicleInfo, Integer centerId) {
        mainVehicleInfo.setData(JSON.parseObject(JSON.toJSONString(mainModule)));
        return msgUtil.getT809Message(msgId, centerId, mainVehicleInfo);
    }
}
