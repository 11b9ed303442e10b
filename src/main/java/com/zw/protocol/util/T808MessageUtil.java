/*
 * Processes decoded T808 messages from devices: single, queried and batch location reports,
 * general and video-related replies, and multimedia uploads. Each handler checks the bound device,
 * sends a platform general reply (ID 32769) and forwards the data to web clients, Redis, the ZMQ
 * location and ADAS queues, and the T809 upstream link. Location data flows through sendLocation,
 * which filters on report time, fills base-station and alarm fields on the T808GpsInfo in place,
 * and then stores and forwards it. handleBaseStationData also updates the device's run type and
 * segment start time, so per-device state changes with every report.
 */
package com.zw.protocol.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.component.RedisCacheUtil;
import com.zw.dao.VehicleDao;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.LocationInfo;
import com.zw.domain.msg.LocationInfoUtil;
import com.zw.domain.msg.LocationStromInfo;
import com.zw.domain.msg.Message;
import com.zw.domain.msg.standby.StationParam;
import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.T808MsgBody;
import com.zw.domain.msg.t808.T808MsgHead;
import com.zw.domain.msg.t808.body.BatchGpsInfo;
import com.zw.domain.msg.t808.body.DeviceGeAck;
import com.zw.domain.msg.t808.body.GpsInfoAck;
import com.zw.domain.msg.t808.body.MultimediaAck_11;
import com.zw.domain.msg.t808.body.MultimediaData;
import com.zw.domain.msg.t808.body.PlantGeAck;
import com.zw.domain.msg.t808.body.SetParam_11;
import com.zw.domain.msg.t808.body.T808GpsInfo;
import com.zw.domain.msg.t808.video.VideoAttribute;
import com.zw.domain.msg.t809.T809Message;
import com.zw.gould.GouldUtil;
import com.zw.handle.WebClientManager;
import com.zw.handle.ZMQQueue;
import com.zw.handle.t809.T809Manager;
import com.zw.handle.zmq.ADASZMQQueue;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed singleton whose fields are all injected collaborators; per-device state is kept
 * on T808Device, not here.
 */
@Component
public class T808MessageUtil {
	private Logger logger = Logger.getLogger(T808MessageUtil.class.getName());
	@Autowired
	private MsgUtil msgUtil;

	@Autowired
	private GouldUtil gouldUtil;

	@Autowired
	private ZMQQueue zmqQueue;
	@Autowired
	private T809Manager t809Manager;
	@Autowired
	private ADASZMQQueue adaszmqQueue;
	@Autowired
	private WebClientManager webClientManager;
	@Autowired
	private T809MessageUtil t809MessageUtil;
	@Autowired
	private VehicleDao vehicleDao;
	@Autowired
	private RedisCacheUtil redisCacheUtil;
	
	/**
	 * Dispatches location messages by ID: 512 is a single report, 513 a reply to a location query
	 * and 1796 a batch. Other IDs get no reply. A message from a device that is not bound gets a
	 * failure reply (result 1) written straight to the Netty channel, because the device-based
	 * common would write nothing.
	 */
	public void t808LocationHandle(T808Message message, T808Device device, ChannelHandlerContext ctx) throws Exception {
		if(device == null) {
			common(ctx.channel(), message.getMsgHead(), Integer.valueOf(1));	
			return;
		}
		
		Integer msgId = message.getMsgHead().getMsgID(); 
		switch (msgId) {
			case 512:
				positionalHandle(message, device, ctx, true);
				break;
			case 513:
				 // Query replies skip the time filter and storage in sendLocation. They only get
				 // base-station handling, a web ack and a success reply.
				 GpsInfoAck gpsInfoAck = (GpsInfoAck) message.getMsgBody();
				 T808GpsInfo gpsInfo = gpsInfoAck.getGpsInfo();
				 handleBaseStationData(gpsInfo, device, ctx);
				 gpsInfoAck.setGpsInfo(gpsInfo);
				 message.setMsgBody(gpsInfoAck);

				webClientManager.sendAckMsgToWeb(device.getDeviceId(), message.getMsgHead().getMsgID(),
						msgUtil.getMsg(message, device));
				common(device, message.getMsgHead(), Integer.valueOf(0));
				break;
			case 1796:
				positionalList(message, device, ctx);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Sends the success reply before any processing, so a failure in the switch below still leaves
	 * the device acknowledged. It then routes T809-relevant replies and forwards the message to
	 * web clients.
	 */
	public void generalHandle(T808Message msg, T808Device device, boolean isSendWeb, ChannelHandlerContext ctx) throws Exception {
		if(device == null) {
			 common(ctx.channel(), msg.getMsgHead(), Integer.valueOf(1));
			 return;
		}

		common(device, msg.getMsgHead(), Integer.valueOf(0));
		T808MsgHead head = msg.getMsgHead();
		
		switch (head.getMsgID()) {
			case 1:
				 // The body is turned into a DeviceGeAck by a JSON round trip rather than a cast,
				 // so any body class with matching field names converts.
				 DeviceGeAck geAck = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), DeviceGeAck.class);
				 t809MessageUtil.getT809CommonAck(geAck, device);
				 break;
			case 1792:
				t809MessageUtil.travelAck(msg, device);
				break;
			case 1793:
				t809MessageUtil.waybill(msg, device);
				break;
			case 1794:
				t809MessageUtil.driverMsg(msg, device);
				break;
			case 4099:
				VideoAttribute attr = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), VideoAttribute.class);
				// The audio code on the in-memory device changes only when the database update
				// touched at least one row, which keeps the two in step.
				int result = vehicleDao.updateDeviceAudioCode(device.getDeviceId(), attr);
				if(result > 0) {
					device.setAudioCode(attr.getAudioCodeType());
				}
				break;
			case 4613:
				// 终端上传的录像资源列表
				if(msg.getMsgBody() != null 
						&& msg.getMsgHead().getPackageSum() != null && msg.getMsgHead().getPackageSum().equals(msg.getMsgHead().getPackageNO())) {
					t809MessageUtil.videoResourcesAck(msg, device);
				}
				break;
			case 4614: // 视频传输完毕,需要给主链路发送消息
				DeviceGeAck deviceGeAck = (DeviceGeAck) msg.getMsgBody();
				T809Message t809Message = t809MessageUtil.t809UpDownLoadMsgEndInform(deviceGeAck, device);
	    		t809Manager.sendToMainByDeviceIdentification(t809Message, device.getIdentification(), null, null);
				break;
				default:
					break;
		}
		
		boolean isSend = true;
		// The same packet test also suppresses the web push below, so earlier packets of a 4613
		// list reach neither web clients nor T809.
		if (head.getMsgID() == 4613 && (msg.getMsgBody() == null 
				|| msg.getMsgHead().getPackageSum() == null
				|| msg.getMsgHead().getPackageSum() > msg.getMsgHead().getPackageNO())) {
			isSend = false;
		}

		if (!isSend) {
			return;
		}

		Message message = msgUtil.getMsg(msg, device);
		webClientManager.sendAckMsgToWeb(device.getDeviceId(), head.getMsgID(), message);
		// The per-device ack goes to web clients on every path that gets here; the broadcast to
		// all clients happens only when the caller asks for it.
		if(isSendWeb) {
			WebClientManager.sendMsgToAll(message);
		}
	}
	
	/**
	 * 多媒体数据上传消息
	 */
	public void multimediaAck(T808Device device, T808Message t808Message) {
		// With a null device the device-based common writes nothing, so an unbound sender gets no
		// reply here.
		if(device == null) {
			common(device, t808Message.getMsgHead(), Integer.valueOf(1));
			return;
		}
		
		// An empty body gets only a success reply, with no upload ack, web push or T809 forward.
		if(t808Message.getMsgBody() == null) {
			common(device, t808Message.getMsgHead(), Integer.valueOf(0));
        	return;
		}
		
		// The upload ack (ID 34816) echoes the incoming serial number and the multimedia ID, with
		// a count of 0. It is sent before the general reply and uses the device's own serial
		// number.
		MultimediaAck_11 multimediaAck = new MultimediaAck_11();
        multimediaAck.setMsgSNACK(t808Message.getMsgHead().getMsgSN());
        multimediaAck.setID( ((MultimediaData) t808Message.getMsgBody()).getID().intValue());
        multimediaAck.setSum(0);
		T808Message msg = getT808Msg(34816, device.getMsgSn(), device.getSimcardNumber(), multimediaAck);
		device.sendMsg(msg);

		common(device, t808Message.getMsgHead(), Integer.valueOf(0));

		MultimediaData multimedia = (MultimediaData) t808Message.getMsgBody();
		
		// web消息推送
		Message message = msgUtil.getMsg(t808Message, device);
		WebClientManager.sendMsgToAll(message);
		
		//发送809协议, 不带位置信息的照片(2011版)不上报
		if (multimedia.getGpsInfo() != null) {
			t809MessageUtil.photosAckTo809(multimedia, device);
		}
	}
	
	
	/**
	 * Replies with result 4 when the stored location carries any of the checked alarm bits or
	 * video-alarm bit 6, and with 0 otherwise. A report that sendLocation rejects still gets a 0
	 * reply when isSendWeb is true.
	 */
	private void positionalHandle(T808Message msg, T808Device device, ChannelHandlerContext ctx, Boolean isSendWeb) throws Exception {
		T808GpsInfo gpsInfo = (T808GpsInfo) msg.getMsgBody();
		boolean locationSent = sendLocation(gpsInfo, msg, device, ctx, isSendWeb);
		if (locationSent) {
			Long status = gpsInfo.getAlarm();
			// Bits 0, 3, 20, 21, 22, 27, 28 and 31 of the alarm word are tested. Any one of them
			// set is enough to choose result 4.
			if (ConverUtil.binaryLongWithOne(status, 0) != 0
					|| ConverUtil.binaryLongWithOne(status, 3) != 0
					|| ConverUtil.binaryLongWithOne(status, 20) != 0
					|| ConverUtil.binaryLongWithOne(status, 21) != 0
					|| ConverUtil.binaryLongWithOne(status, 22) != 0
					|| ConverUtil.binaryLongWithOne(status, 27) != 0
					|| ConverUtil.binaryLongWithOne(status, 28) != 0
					|| ConverUtil.binaryLongWithOne(status, 31) != 0) {
				common(device, msg.getMsgHead(), Integer.valueOf(4));
			} else {
				// -1 marks that no attachment with ID 20 was found, so the bit-6 test below is
				// skipped.
				Long videoAlarm = Long.valueOf(-1L);
				JSONArray gpsAttachInfoList = gpsInfo.getGpsAttachInfoList();
				
				// 从后向前遍历，取最靠前的视频报警附加信息
				for (int i = gpsAttachInfoList.size() - 1; i > -1; i--) {
					int infoId = gpsAttachInfoList.getJSONObject(i).getInteger("gpsAttachInfoID").intValue();
					if (infoId == 20) {
						videoAlarm = gpsInfo.getGpsAttachInfoList().getJSONObject(i).getLong("videoAlarm");
					}
				}
				if (videoAlarm > Long.valueOf(-1L)
						&& ConverUtil.binaryLongWithOne(videoAlarm, 6) != 0) {
					common(device, msg.getMsgHead(), Integer.valueOf(4));
				} else {
					common(device, msg.getMsgHead(), Integer.valueOf(0));
				}
			}
		}
		else {
			if (isSendWeb) {
				common(device, msg.getMsgHead(), Integer.valueOf(0));
			}
			return;
		}
	}
	
	
	/**
	 * Returns true once a report has been stored and forwarded. It returns false when the report
	 * is rejected by time or any exception occurs; in both cases the device's status is refreshed
	 * through updateHeartNoLocate instead.
	 */
	private boolean sendLocation(T808GpsInfo gpsInfo, T808Message msg, T808Device device, ChannelHandlerContext ctx, boolean isSendWeb) {
		
		try {
			long sysTime = System.currentTimeMillis();
			
			long gpsTime = 0;
			
			try {

		    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
		    	Date date = simpleDateFormat.parse(gpsInfo.getTime());
		    	gpsTime = date.getTime();
				// The value used is the one from CoderUtil.getEpochTime. If parsing fails, gpsTime
				// becomes 0, and the check below treats the report as having no location.
				gpsTime = CoderUtil.getEpochTime(gpsInfo.getTime());
			} catch (Exception e) {
				logger.error("\u5b9a\u4f4d\u65f6\u95f4\u5f02\u5e38:"+JSON.toJSONString(gpsInfo));
				gpsTime = 0;
			}
			
			// Positive when the device clock is ahead. For example, a report stamped 11 minutes in
			// the future gives 660000, which is over 600000, so the report is rejected.
			long interval = gpsTime - sysTime;

			//定位时间超前系统时间10分钟以上不处理
			if (interval > 10*60*1000 || gpsTime < 1) {
				
				JSONObject lastInfo = redisCacheUtil.updateHeartNoLocate(device.getMonitorInfo(), device.getDeviceType());
				if (lastInfo != null) {
					WebClientManager.sendStatusMsgToWeb(lastInfo, device.getMonitorInfo().getDeviceId());
				}
				
				return false;
			}
			
			// 基站数据处理
			handleBaseStationData(gpsInfo, device, ctx);

			Double attachSpeed = 0.00D;
			JSONObject jsonObject = null;
			JSONArray gpsAttachInfoList = gpsInfo.getGpsAttachInfoList();
			int len = gpsAttachInfoList.size();
			for (int i = 0; i < len; i++) {
				jsonObject = gpsAttachInfoList.getJSONObject(i);
				if (jsonObject.getInteger("gpsAttachInfoID").intValue() == 3) {
					attachSpeed = jsonObject.getDouble("speed");
				}
			}

			// The protocol-type string and serial number are attached to gpsInfo before conversion
			// and forwarding, so that the stored and T809 copies carry them.
			gpsInfo.setCheckProtocolTypes(t809Manager.t809CheckProtocolType(device.getSimcardNumber()));
			gpsInfo.setSwiftNumber(msg.getMsgHead().getMsgSN());

			Set<String> alarmSet = AlarmUtil.getT808AlarmSet(gpsInfo, gpsInfo.getGpsAttachInfoList());
			if (!alarmSet.isEmpty()) {
				// The web layer splits the raw alarm set into the stored set, the set to push and
				// the set to push to all. The three strings are copied onto gpsInfo unchanged.
				JSONObject alarmJson = webClientManager.checkPushWebAlarmType(device.getDeviceId(), alarmSet);

				gpsInfo.setAlarmSet(alarmJson.getString("alarmSet"));
				gpsInfo.setPushAlarmSet(alarmJson.getString("pushAlarmSet"));
				gpsInfo.setAllPushAlarmSet(alarmJson.getString("allPushAlarmSet"));
			}
			
			// Puts the enriched gpsInfo back as the body, because sendADASAck and the T809 step
			// below read it from msg rather than from the local variable.
			msg.setMsgBody(gpsInfo);
			// 转换 T808 位置信息
			LocationInfo locationInfo = LocationInfoUtil.getT808Location(gpsInfo, device);
			
			// Reports under 150000 ms old count as live and go to web clients and the ADAS check.
			// For example, a 3-minute-old report (180000) only refreshes status, but it is still
			// stored by pushLocationToStore below.
			if(sysTime - gpsTime < 150000) {
				// 位置信息推送到Web
				webClientManager.sendLocationToWeb(device.getDeviceId(), locationInfo, msg.getMsgHead(), isSendWeb);
				sendADASAck(msg, device);
			} else {
				JSONObject lastInfo = redisCacheUtil.updateHeartNoLocate(device.getMonitorInfo(), device.getDeviceType());
				if (lastInfo != null) {
					WebClientManager.sendStatusMsgToWeb(lastInfo, device.getMonitorInfo().getDeviceId());
				}	
			}

			// 位置信息缓存到Redis，并推送到ZMQ队列
			pushLocationToStore(gpsInfo, locationInfo, msg.getMsgHead());

			// The string is split on "_". T809 forwarding happens if any token is exactly "0" or
			// "1"; either way the report counts as sent.
			if (StringUtils.isNotEmpty(gpsInfo.getCheckProtocolTypes())) {
				String[] isCheckTypes = gpsInfo.getCheckProtocolTypes().split("_");

				boolean isSendT809 = false;
				for (String isCheckType : isCheckTypes) {

					if (StringUtils.isNotEmpty(isCheckType)) {
						if ("0".equals(isCheckType) || "1".equals(isCheckType)) {
							isSendT809 = true;
							break;
						}
					}
				}
				if (isSendT809) {
					// 发送到 T809位置信息包
					t809MessageUtil.upPositionTo809(((T808GpsInfo) msg.getMsgBody()), device);
				}
				return true;
			}
			return true;
		} catch (Exception e) {
			logger.error("T808-\u5904\u7406\u5b9a\u4f4d\u4fe1\u606f\u5f02\u5e38\u6570\u636e:" + JSON.toJSONString(msg));
			logger.error("T808-\u5904\u7406\u5b9a\u4f4d\u4fe1\u606f\u5f02\u5e38:" + e.getMessage(), e);

			JSONObject lastInfo = redisCacheUtil.updateHeartNoLocate(device.getMonitorInfo(), device.getDeviceType());
			if (lastInfo != null) {			
				WebClientManager.sendStatusMsgToWeb(lastInfo, device.getMonitorInfo().getDeviceId());
			}
		}
		return false;
	}


	/**
	 * Splits a batch into single 512 reports and runs each through sendLocation. The whole batch
	 * gets one success reply, and the alarm-based result 4 of positionalHandle is never used here.
	 */
	private void positionalList(T808Message message, T808Device device, ChannelHandlerContext ctx) {
		if(device == null) {
			return;
		}
		
		try {
			// The per-message serial number is stamped both on the batch and on every item parsed
			// from it.
			BatchGpsInfo batchGpsInfo = JSON.parseObject(JSON.toJSONString(message.getMsgBody()), BatchGpsInfo.class);
			batchGpsInfo.setSwiftNumber(message.getMsgHead().getMsgSN().toString());

			JSONArray list = batchGpsInfo.getGpsInfos();
			if (list == null || list.isEmpty()) {
				common(device, message.getMsgHead(), Integer.valueOf(0));
				return;
			}

			for (int i = 0, j = list.size(); i < j; i++) {
				Object obj = list.get(i);
				JSONObject t808GpsInfoJson = JSONObject.parseObject(JSONObject.toJSON(obj).toString());
				// Each list entry is expected to hold its report as a JSON string under "body".
				T808GpsInfo gpsInfo = JSONObject.parseObject(t808GpsInfoJson.getString("body"), T808GpsInfo.class);
				gpsInfo.setSwiftNumber(message.getMsgHead().getMsgSN());

				long sysTime = System.currentTimeMillis();
		    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
		    	// A time that fails to parse throws out of the loop, so the remaining items are
		    	// dropped. The reply after the catch is still sent.
		    	Date date = simpleDateFormat.parse(gpsInfo.getTime());
				long gpsTime = date.getTime();
				long interval = gpsTime - sysTime;
				
				//定位时间超前系统时间10分钟以上不处理
				if (interval <= 10*60*1000) {
					T808Message  t808Message = new T808Message();
					t808Message.setMsgBody(gpsInfo);
					t808Message.setMsgHead(message.getMsgHead());
					// This sets the ID on the shared incoming head, not a copy, so each per-item
					// message and the batch head end up with 512. The reset after the loop restores 1796 so the
					// final ack names the batch.
					t808Message.getMsgHead().setMsgID(512);
					// Only the item at the last index passes isSendWeb as true. With 3 items,
					// indices 0 and 1 pass false and index 2 passes true, even if index 2 was
					// filtered out by time.
					if(i < (list.size() - 1)) {
						sendLocation(gpsInfo, t808Message, device, ctx, false);
					} else {
						sendLocation(gpsInfo, t808Message, device, ctx, true);				
					}	
				}	
			}
		} catch (Exception e) {
			logger.error("T808-\u5904\u7406\u6279\u91cf\u5b9a\u4f4d\u4fe1\u606f\u5f02\u5e38\u6570\u636e:" + JSON.toJSONString(message));
			logger.error("T808-\u5904\u7406\u6279\u91cf\u5b9a\u4f4d\u4fe1\u606f\u5f02\u5e38:" + e.getMessage(), e);
		}

		message.getMsgHead().setMsgID(1796);
		common(device, message.getMsgHead(), Integer.valueOf(0));		
	}

	/**
	 * Queues the message for ADAS when an unusual-driving or driving warning has a status other
	 * than 2, or when an attachment with ID 225 or 226 is present. The attachment check runs
	 * independently of the warning check, so the same message can be queued from both.
	 */
	private void sendADASAck(T808Message msg, T808Device device) throws Exception {
		T808GpsInfo gpsInfo = (T808GpsInfo) msg.getMsgBody();
		// 先发送808 定位信息包告警附加信息的 ADAS或驾驶员行为监控的告警 
		if (gpsInfo.getUnusualDriveWarning() != null
				&& gpsInfo.getUnusualDriveWarning().getStatus().intValue()!= 2 ) {
			//发送疲劳驾驶报警
			adaszmqQueue.sendMsg(msgUtil.getMsg(msg, device));
		} else if (gpsInfo.getDriveWarning() != null && gpsInfo.getDriveWarning().getStatus().intValue() != 2) {
			//发送ADAS相关预警
			adaszmqQueue.sendMsg(msgUtil.getMsg(msg, device));
		}
		// 附加信息列表为空时，不需要解析告警标识
		if(gpsInfo.getGpsAttachInfoList() != null && gpsInfo.getGpsAttachInfoList().size() != 0) {
			int gpsAttachInfoID = 0;
				for (Object object : gpsInfo.getGpsAttachInfoList()) {
					JSONObject json = JSON.parseObject(JSON.toJSONString(object));
					gpsAttachInfoID = json.getIntValue("gpsAttachInfoID");
					switch (gpsAttachInfoID) {
						case 225: // ADAS告警
						case 226: // DSM告警
							adaszmqQueue.sendMsg(msgUtil.getMsg(msg, device));
							// Returns on the first matching attachment, so at most one message is
							// queued by this loop.
							return;
					}
				}
		}
	}
	
	/**
	 * 处理基站相关定位数据
	 * 
	 * @param gpsInfo
	 */
	private void handleBaseStationData(T808GpsInfo gpsInfo, T808Device device, ChannelHandlerContext ctx) {
		long sysTime = System.currentTimeMillis();
		
		long gpsTime = 0;
		 
		try {
			gpsTime = CoderUtil.getEpochTime(gpsInfo.getTime());
		} catch (Exception e) {
			// 时间解析失败时定位时间按0处理
		}

		int acc = ConverUtil.binaryLongWithOne(gpsInfo.getStatus(), 0);

		Double speed = gpsInfo.getSpeed();

		Integer type = Integer.valueOf(0);
		if (acc == 1 && speed >= 1) {
			type = Integer.valueOf(1);
		}

		gpsInfo.setDurationTime(0L);
		// lastLocationTime changes only when the run type changes, so it marks the start of the
		// current segment. For example, if type 1 started at T and a type-1 report arrives at
		// T+30000, durationTime is set to 30000.
		if (type.equals(device.getRunType())) {
			gpsInfo.setDurationTime(sysTime - device.getLastLocationTime());
		} else {
			device.setRunType(type);
			device.setLastLocationTime(sysTime);
			device.setDurationTime(0L);
		}

		int locationType = ConverUtil.binaryLongWithOne(gpsInfo.getStatus(), 1);
		// Without base-station data the satellite position is kept as it is.
		if (gpsInfo.getLbsData() == null || gpsInfo.getLbsData().size() <= 0) {
			return;
		}

		Integer lbsStatus = gpsInfo.getLbsData().get(0).getStatus();
		// The lookup happens only when status bit 1 is 0 and the first base-station record reports
		// a count above zero. Bit 5 of that record's status set means the type is simply marked 1
		// with no lookup.
		if (locationType == 0 && gpsInfo.getLbsData() != null && gpsInfo.getLbsData().get(0).getCount() > 0) {
			locationType = ConverUtil.binaryIntegerWithOne(lbsStatus, 5);
			if (locationType == 1) {
				gpsInfo.setLocationType(1);
				return;
			} else {
				JSONObject obj = gouldUtil.LBS_WifiToPosition(device, gpsInfo);
				// Coordinates are overwritten only when the lookup returns both latitude and
				// longitude.
				if (obj.containsKey("latitude") && obj.containsKey("longitude")) {
					gpsInfo.setLatitude(obj.getDouble("latitude"));
					gpsInfo.setLongitude(obj.getDouble("longitude"));
					gpsInfo.setLocationType(obj.getInteger("locationType"));
					
					// The time is in seconds. A report at least 120 s behind system time,
					// including one whose time failed to parse and stayed 0, makes the platform
					// write a base-station timing parameter to the device.
					if(((sysTime - gpsTime) / 1000) >= 120 ) {
						ctx.writeAndFlush(createLbsTimingMessage(device));					
					}
				}
			}
		}
	}

	/**
	 * 将 GPS 信息缓存到Redis，并推送到ZMQ队列
	 * 
	 * @param gpsInfo
	 * @throws InterruptedException 
	 */
	private void pushLocationToStore(T808GpsInfo gpsInfo, LocationInfo locationInfo, T808MsgHead msgHead) throws InterruptedException {
		// Caches the converted location in Redis and then queues it on ZMQ; both use the same
		// LocationStromInfo built from the converted LocationInfo.
		LocationStromInfo locationTrack = LocationInfoUtil.T808GpsInfoToStrom(locationInfo, gpsInfo);

		Message message = msgUtil.getLocationToWebMsg(locationTrack, msgHead);
		redisCacheUtil.cacheLoaction(message);

		zmqQueue.sendMsg(msgUtil.getZMQLocationMessage(msgHead, locationTrack));

	}
	
	/**
	 * Builds a set-parameters message (ID 33027) with a single parameter item in one package,
	 * addressed with the device's serial number and SIM number.
	 */
	private T808Message createLbsTimingMessage(T808Device device) {
		JSONObject param = new JSONObject();
		param.put("paramId", Integer.valueOf(62216));
		param.put("paramLength", Integer.valueOf(15));
		StationParam stationParam = new StationParam();
		stationParam.setLocationPattern(255);
		stationParam.setLocationNumber(-1);
		stationParam.setRequiteTime("000001");
		stationParam.setLocationTimeNum(0);
		stationParam.setLocationTime("");
		param.put("paramValue", stationParam);

		JSONArray paramItems = new JSONArray();
		paramItems.add(param);

		SetParam_11 ack = new SetParam_11();
		ack.setPackageSum(Integer.valueOf(1));
		ack.setParametersCount(Integer.valueOf(1));
		ack.setParamItems(paramItems);

		return getT808Msg(33027, device.getMsgSn(), device.getSimcardNumber(), ack);
	}

	/**
	 * 通用应答
	 */
	public void common(T808Device device, T808MsgHead head, Integer result) {
		PlantGeAck ack = new PlantGeAck();
		ack.setMsgSNACK(head.getMsgSN());
		ack.setMsgIDACK(head.getMsgID());
		ack.setRegRet(result);
		if (device != null && device.getChannel() != null && device.getChannel().isActive()) {
			T808Message message = getT808Msg(Integer.valueOf(32769), device.getMsgSn(), device.getSimcardNumber(), ack);
			device.writeAndFlush(message);
		}
	}

	/**
	 * Used before a device is bound: the reply carries serial number 0 and is addressed to the
	 * mobile number from the incoming head.
	 */
	public void common(Channel channel, T808MsgHead head, Integer result) {
		PlantGeAck ack = new PlantGeAck();
		ack.setMsgSNACK(head.getMsgSN());
		ack.setMsgIDACK(head.getMsgID());
		ack.setRegRet(result);
		T808Message message = getT808Msg(Integer.valueOf(32769), Integer.valueOf(0), head.getMobile(), ack);
		if (channel != null && channel.isActive()) {
			channel.writeAndFlush(message);
		}
	}

	/**
	 * Builds only ID, serial number and mobile number on a new head; any other head fields keep
	 * their defaults.
	 */
	private T808Message getT808Msg(Integer msgID, Integer msgSN, String mobile, T808MsgBody body) {
		T808MsgHead head = new T808MsgHead();
		head.setMsgID(msgID);
		head.setMsgSN(msgSN);
		head.setMobile(mobile);

		T808Message message = new T808Message();
		message.setMsgHead(head);
		message.setMsgBody(body);

		return message;
	}

}
