/*
 * Turns T808 terminal messages into T809 upstream messages and sends them to the main link through
 * T809Manager. Most handlers drop devices whose monitor type is not 0, fill a body module from the
 * T808 data, and pass it to getT809Vehicle. That method wraps the module with the plate number,
 * plate colour, sub-type id and body length, and MsgUtil then builds the frame. Some messages are
 * also stored in T809MsgUpManager under a monitor-name key. Download sessions are tracked in
 * PublicVariable: getT809CommonAck adds a session on 0x9206, and t809UpDownLoadMsgEndInform
 * removes it.
 */
package com.zw.protocol.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.common.PublicVariable;
import com.zw.component.VideoConfig;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.body.DeviceGeAck;
import com.zw.domain.msg.t808.body.DriverRecordUpload_13;
import com.zw.domain.msg.t808.body.EAWB;
import com.zw.domain.msg.t808.body.MultimediaData;
import com.zw.domain.msg.t808.body.T808DriverInfo;
import com.zw.domain.msg.t808.body.T808GpsInfo;
import com.zw.domain.msg.t808.video.VideoResources;
import com.zw.domain.msg.t808.video.VideoResourcesList;
import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.domain.msg.t809.body.module.DownLoadMsgControlAck;
import com.zw.domain.msg.t809.body.module.DownLoadMsgEndInform;
import com.zw.domain.msg.t809.body.module.DownLoadMsgProgressInform;
import com.zw.domain.msg.t809.body.module.DownLoadMsgStartUpAck;
import com.zw.domain.msg.t809.body.module.ElectronicWaybill;
import com.zw.domain.msg.t809.body.module.FileList;
import com.zw.domain.msg.t809.body.module.MainModule;
import com.zw.domain.msg.t809.body.module.PlayBackMsgControlAck;
import com.zw.domain.msg.t809.body.module.RealVideoEndAck;
import com.zw.domain.msg.t809.body.module.RealVideoFileListReqAck;
import com.zw.domain.msg.t809.body.module.T809DriverInfo;
import com.zw.domain.msg.t809.body.module.T809GpsInfo;
import com.zw.domain.msg.t809.body.module.TakePhotosAck;
import com.zw.domain.msg.t809.body.module.UpRegister;
import com.zw.domain.msg.t809.body.module.UpTravelAck;
import com.zw.domain.msg.t809.body.module.UpVehicleAck;
import com.zw.domain.msg.t809.body.module.UpWarn;
import com.zw.domain.msg.t809.body.module.VehicleGps;
import com.zw.handle.t809.T809Manager;
import com.zw.handle.t809.T809MsgUpManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class T809MessageUtil {
	private static final Logger log = LoggerFactory.getLogger(T809MessageUtil.class);

	/**
	 * Builds the T809 frame from a sub-type id, an optional centre id and the vehicle body.
	 */
	@Autowired
	private MsgUtil msgUtil;
	@Autowired
	private T809Manager t809Manager;
	/**
	 * Supplies the FTP host, port and account that are reported in download-complete notices.
	 */
	@Autowired
	private VideoConfig videoConfig;
	/**
	 * Holds prepared T809 messages by key so later platform requests can be answered.
	 */
	@Autowired
	private T809MsgUpManager t809MsgUpManager;


	/**
	 * Skips non-vehicle devices and messages with no body. Otherwise it forwards a driving-record
	 * upload as sub-type 0x1504 under 0x1500.
	 */
	public void travelAck(T808Message msg, T808Device device) {
		if (checkMonitorTypeNoVehicle(device.getMonitorType()) | msg.getMsgBody()==null) {
			return;
		}
		UpTravelAck module = new UpTravelAck();
		// The body must be a DriverRecordUpload_13, or the cast throws ClassCastException.
		DriverRecordUpload_13 driverRecordUpload = (DriverRecordUpload_13) msg.getMsgBody();
		module.setCommandType(driverRecordUpload.getCw());
		module.setTraveldataInfo(driverRecordUpload.getDatas());
		module.setTraveldataLength(driverRecordUpload.getDatas().length);
		// The length is the command type (1), the record length (4) and the record bytes, e.g. 100 bytes gives 105.
		T809Message t809Message = getT809Vehicle(module, 5 + module.getTraveldataLength(), 0x1504, 0x1500, device, null);
		t809Manager.sendToMainByDeviceIdentification(t809Message, device.getIdentification(), null, null);
	}

	public void waybill(T808Message msg, T808Device device) {
		if (checkMonitorTypeNoVehicle(device.getMonitorType())) {
			return;
		}
		EAWB eawb = (EAWB) msg.getMsgBody();
		ElectronicWaybill module = new ElectronicWaybill();
		// Decodes the waybill bytes and re-encodes them in the same charset, so the length counts
		// encoded bytes, not characters. The 4 added below covers the length field, as with the
		// record length in travelAck.
		module.setEwaybillInfo(new String(eawb.getData(), ConstantUtil.T808_STRING_CODE));
		module.setEwaybillLength(module.getEwaybillInfo().getBytes(ConstantUtil.T808_STRING_CODE).length);
		// 0x120D is sent now, and the 0x120B copy built next is only stored.
		T809Message t809Message = getT809Vehicle(module, 4 + module.getEwaybillLength(), 0x120D, 0x1200, device, null);
		t809Manager.sendToMainByDeviceIdentification(t809Message, device.getIdentification(), null, null);
		T809Message storedMessage = getT809Vehicle(module, 4 + module.getEwaybillLength(), 0x120B, 0x1200, device, null);
		// The key is the monitor name plus 0x120B as a decimal number, "name_4619", as the 0x920B request reads it.
		String ewaybill_key = device.getMonitorInfo().getMonitorName()+"_"+0x120B;
		t809MsgUpManager.setMsg(ewaybill_key, storedMessage);
	}

	public void driverMsg(T808Message msg, T808Device device) {
		if (checkMonitorTypeNoVehicle(device.getMonitorType())) {
			return;
		}
		// The JSON round trip copies matching properties from whatever body class arrived into a
		// T808DriverInfo.
		T808DriverInfo info = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), T808DriverInfo.class);
		T809DriverInfo t809DriverInfo = new T809DriverInfo();
		t809DriverInfo.setDriverName(info.getDriverName());
		// The driver id is always twenty zeros. The body length stays fixed at 276 whatever the
		// name and licence lengths are.
		t809DriverInfo.setDriverId("00000000000000000000");
		t809DriverInfo.setLicence(info.getCertificationID());
		t809DriverInfo.setOrgName(info.getCAName());
		T809Message t809Message = getT809Vehicle(t809DriverInfo, 276, 0x120C, 0x1200, device, null);
		t809Manager.sendToMainByDeviceIdentification(t809Message, device.getIdentification(), null, null);
		// 0x120C is sent now. The 0x120A copy is stored for the 0x920A request.
		t809Message = getT809Vehicle(t809DriverInfo, 276, 0x120A, 0x1200, device, null);
		String driver_info_key = device.getMonitorInfo().getMonitorName()+"_"+0x120A;
		t809MsgUpManager.setMsg(driver_info_key, t809Message);
	}

	/**
	 * 下载完成：先上报100%进度(0x1B04)，再返回下载完成通知(0x1B02)
	 */
	public T809Message t809UpDownLoadMsgEndInform(DeviceGeAck deviceGeAck,T808Device device) throws UnsupportedEncodingException {
		if (checkMonitorTypeNoVehicle(device.getMonitorType())) {
			return null;
		}
		
		// Removes the session key that getT809CommonAck added when the 0x9206 reply came in.
		PublicVariable.DWON_FILE_MSG.remove(device.getDeviceNumber()+"_"+deviceGeAck.getMsgSNACK());
		
		MainVehicleInfo info = new MainVehicleInfo();
		DownLoadMsgProgressInform progressInform=new DownLoadMsgProgressInform();
		progressInform.setSessionId(deviceGeAck.getMsgSNACK());
		progressInform.setPercent(100);
		
		info.setDataType(0x1B04);
		// The progress report body is a fixed 3 bytes. Its colour comes from the monitor info,
		// while getT809Vehicle uses device.getPlateColor().
		info.setDataLength(3);
		info.setVehicleNo(device.getMonitorName());
		info.setVehicleColor(Integer.valueOf(device.getMonitorInfo().getPlateColor()));
		info.setData(JSON.parseObject(JSON.toJSONString(progressInform)));
		
		// The 100% progress report is sent at once. The end notice built below is returned to the
		// caller, not sent here.
		t809Manager.sendToMainByDeviceIdentification(msgUtil.getT809Message(0x1B00,null, info),device.getIdentification(),null,null);
		
		
		DownLoadMsgEndInform downLoadMsgEndInform = new DownLoadMsgEndInform();
		downLoadMsgEndInform.setResult(deviceGeAck.getResult());
		downLoadMsgEndInform.setSessionId(deviceGeAck.getMsgSNACK());
		downLoadMsgEndInform.setServerIp(videoConfig.vedioFtpHost);
		downLoadMsgEndInform.setTcpPort(videoConfig.vedioFtpPort);
		downLoadMsgEndInform.setPassword(videoConfig.vedioFtpPwd);
		downLoadMsgEndInform.setUserName(videoConfig.vedioFtpName);
		
		// The path is looked up by SIM number and reply serial. If it is empty, no FTP lookup
		// happens and the notice has no file path.
		String path=t809Manager.getCheckVideoFileTimeByMobileAndMsgSn(device.getSimcardNumber(), deviceGeAck.getMsgSNACK());
		
		if(StringUtils.isNotEmpty(path)){
			try {
				// The listing is read from checkServer, but the notice reports vedioFtpHost as the
				// server address.
				FtpHelper helper=new FtpHelper(videoConfig.checkServer, videoConfig.vedioFtpPort, videoConfig.vedioFtpName, videoConfig.vedioFtpPwd);
				helper.connectFTPServer();
				List<FTPFile> ftpfiles=helper.getFileList(path);
				// The stored path is removed only after the listing succeeds. If connecting or
				// listing throws, the entry stays.
				t809Manager.removeCheckVideoFileTimeByMobileAndMsgSn(device.getSimcardNumber(), deviceGeAck.getMsgSNACK());
				// Each file overwrites filePath, so the last listed file wins. An empty listing
				// leaves the path unset.
				for(FTPFile f:ftpfiles){
					String[] arr=f.getName().split("\\s+");
					// If a name has more than five whitespace-separated fields, the sixth is used.
					// For example, "a b c d e f" gives "f".
					if(arr.length>5){
						downLoadMsgEndInform.setFilePath(path+"/"+arr[5]);
					}else{
						downLoadMsgEndInform.setFilePath(path+"/"+f.getName());
					}
				}
			} catch (Exception e) {
				// On failure the error is only logged, and the notice is still returned without a
				// file path.
				log.error("录像下载文件查询失败[{}]:{}", path, e.getMessage(), e);
			}
		}
		
		return getT809Vehicle(downLoadMsgEndInform, 308, 0x1B02, 0x1B00, device, null);
	}

	/**
	 * 0x1201 上报车辆注册信息
	 */
	public void upRegisterTo809(T808Device device) {
		if (checkMonitorTypeNoVehicle(device.getMonitorType())) {
			return;
		}
		UpRegister register = new UpRegister();
		register.setProducerId(device.getVenderName());
		// A null terminal type is sent as an empty string. The body length is fixed at 4 + 57.
		register.setTerminalModelType(device.getType()==null?"":device.getType());
		register.setTerminalId(device.getDeviceNumber());
		register.setTerminalSimcode(device.getSimcardNumber());
		T809Message t809Message = getT809Vehicle(register, 4 + 57, 0x1201, 0x1200, device, null);
		t809Manager.sendToMainByDeviceIdentification(t809Message, device.getIdentification(), null, null);
	}

	public void videoResourcesAck(T808Message msg, T808Device device) throws Exception{
		if (checkMonitorTypeNoVehicle(device.getMonitorType())) {
			return;
		}
		// Converts the body to VideoResourcesList through JSON, so any body with matching
		// properties works.
		VideoResourcesList videoResources = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), VideoResourcesList.class);
		RealVideoFileListReqAck reqAck = new RealVideoFileListReqAck();
		reqAck.setResult(0);
		reqAck.setFileList(new ArrayList<>());
		for (VideoResources vr : videoResources.getResourcesList()) {
			FileList file = new FileList();
			file.setAlarmType(vr.getAlarm());
			file.setAvitemType(vr.getVideoType());
			file.setChannelId(vr.getChannelNum());
			// Times are divided by 1000, the same scaling upPositionTo809 uses to turn
			// Date.getTime() into seconds.
			file.setEndTine(CoderUtil.getEpochTime(vr.getEndTime())/1000);
			file.setFileSize(vr.getFileSize().intValue());
			file.setMemType(vr.getStorageType());
			file.setStartTine(CoderUtil.getEpochTime(vr.getStartTime())/1000);
			file.setStreamType(vr.getStreamType());
			// The shared map keys file size by "start-end" in seconds, so two files with the same
			// range keep only the later size.
			PublicVariable.DWON_FILE_LIST.put(file.getStartTine()+"-"+file.getEndTine(),file.getFileSize());
			reqAck.getFileList().add(file);
		}
		
		// Lengths use the reported resource count, not the list size. Three resources give 4 + 96
		// = 100 for 0x1901 and 101 for 0x1902.
		t809Manager.sendToMainByDeviceIdentification(
				getT809Vehicle(reqAck, 4 + 32 * videoResources.getResourceCount(), 0x1901, 0x1900, device, null),
				device.getIdentification(), null, null);
		
		// The calling thread blocks for 500 ms between the two sends.
		Thread.sleep(500);
		t809Manager.sendToMainByDeviceIdentification(
				getT809Vehicle(reqAck, 5 + 32 * videoResources.getResourceCount(), 0x1902, 0x1900, device, null),
				device.getIdentification(), null, null);
	}
	
	public void photosAckTo809(MultimediaData data, T808Device device) {
		if (checkMonitorTypeNoVehicle(device.getMonitorType())) {
			return;
		}
		T808GpsInfo gpsInfo = data.getGpsInfo();
		TakePhotosAck photosAck = new TakePhotosAck();
		VehicleGps gps = get809Gps(gpsInfo);
		// The response flag is always 1 and the size type always 2.
		photosAck.setPhotoRspFlag(1);
		photosAck.setGnssData(gps);
		photosAck.setLensId(data.getWayID());
		photosAck.setPhotoLen(data.getData().length);
		photosAck.setSizeType(2);
		photosAck.setType(data.getFormatCode());

		// This overrides the type set just above: format 0 maps to 1, format 1 maps to 3, and any
		// other value maps to 1.
		switch (data.getFormatCode()) {
		case 0:
			photosAck.setType(1);
			break;
		case 1:
			photosAck.setType(3);
			break;
		default:
			photosAck.setType(1);
			break;
		}

		photosAck.setPhoto(data.getData());
		// The length is 4 + 40 plus the photo bytes, so a 2000-byte photo gives 2044.
		T809Message t809Message = getT809Vehicle(photosAck, 4 + 40 + photosAck.getPhotoLen(), 0x1502, 0x1500, device, null);
		t809Manager.sendToMainByDeviceIdentification(t809Message, device.getIdentification(), null, null);
	}

	/**
	 * Returns true for any monitor type other than 0. A null type throws NullPointerException on
	 * unboxing.
	 */
	private Boolean checkMonitorTypeNoVehicle(Integer monitorType) {
		return monitorType != 0;
	}

	public void getT809CommonAck(DeviceGeAck geAck, T808Device device) {
		if (checkMonitorTypeNoVehicle(device.getMonitorType())) {
			return;
		}
		Integer answerIDACK = geAck.getAnswerIDACK();
		T809Message message = null;
		// Maps the T808 command that the terminal answered to the matching T809 reply sub-type. A
		// null answer id throws on unboxing.
		switch (answerIDACK) {
		case 0x8400:
			UpVehicleAck vehicleAck = new UpVehicleAck();
			vehicleAck.setResult(geAck.getResult());
			message = getT809Vehicle(vehicleAck, 1, 0x1501, 0x1500, device, null);
			break;
		case 0x9102:
			RealVideoEndAck realVideoEndAck = new RealVideoEndAck();
			realVideoEndAck.setResult(geAck.getResult());
			message = getT809Vehicle(realVideoEndAck, 1, 0x1802, 0x1800, device, null);
			break;
		case 0x9202:
			PlayBackMsgControlAck playBackMsgControlAck = new PlayBackMsgControlAck();
			playBackMsgControlAck.setResult(geAck.getResult());
			message = getT809Vehicle(playBackMsgControlAck, 1, 0x1A02, 0x1A00, device, null);
			break;
		case 0x9206:
			DownLoadMsgStartUpAck downLoadMsgStartUpAck = new DownLoadMsgStartUpAck();
			downLoadMsgStartUpAck.setResult(geAck.getResult());
			downLoadMsgStartUpAck.setSessionId(geAck.getMsgSNACK());
			message = getT809Vehicle(downLoadMsgStartUpAck, 3, 0x1B01, 0x1B00, device, null);
			// Records the pending download as deviceNumber_serial, so t809UpDownLoadMsgEndInform
			// can clear it.
			PublicVariable.DWON_FILE_MSG.add(device.getDeviceNumber()+"_"+geAck.getMsgSNACK());
			break;
		case 0x9207:
			DownLoadMsgControlAck downLoadMsgControlAck = new DownLoadMsgControlAck();
			downLoadMsgControlAck.setResult(geAck.getResult());
			message = getT809Vehicle(downLoadMsgControlAck, 1, 0x1B03, 0x1B00, device, null);
			break;
		}
		t809Manager.sendToMainByDeviceIdentification(message, device.getIdentification(), null, null);
	}
	
	
	/**
	 * Returns null for non-vehicle devices. Otherwise it wraps the module as vehicle data of
	 * sub-type id with the given body length. Every caller here passes a null centre id.
	 */
	public T809Message getT809Vehicle(MainModule mainModule, Integer len, Integer id, Integer msgId, T808Device device, Integer centerId) {
		
		if(checkMonitorTypeNoVehicle(device.getMonitorType())){
			return null;
		}
		
		MainVehicleInfo info = new MainVehicleInfo();
		info.setVehicleNo(device.getMonitorName());
		info.setVehicleColor(device.getPlateColor());
		info.setDataType(id);
		info.setDataLength(len);
		// Serialising the module and parsing it back gives the JSONObject that MainVehicleInfo
		// holds.
		info.setData(JSON.parseObject(JSON.toJSONString(mainModule)));
		return msgUtil.getT809Message(msgId, centerId, info);
	}

	/**
	 * This method does no monitor-type check of its own; for non-vehicle devices getT809Vehicle
	 * yields a null message.
	 */
	public void upPositionTo809(T808GpsInfo gpsInfo, T808Device device) {
		T809GpsInfo info = new T809GpsInfo();
		VehicleGps gps = get809Gps(gpsInfo);
		info.setGps(gps);
		// Alarms are reported only when some alarm bit is set. Parse errors are swallowed, so the
		// position below is still sent.
		if (gps.getAlarm() != 0) {
			try {
				// The time string is read as yyMMddHHmmss and passed on in seconds.
				Date date = new SimpleDateFormat("yyMMddHHmmss").parse(gpsInfo.getTime());
				upAlarmTo809(date.getTime() / 1000, gpsInfo.getAlarm(), gps.getDirection(), device);
			} catch (Exception e) {
			}
		}
		T809Message t809Message = getT809Vehicle(info, 36, 0x1202, 0x1200, device, null);
		t809Manager.sendToMainByDeviceIdentification(t809Message, device.getIdentification(), "0,1,", null);
	}

	private VehicleGps get809Gps(T808GpsInfo gpsInfo) {
		VehicleGps gps = new VehicleGps();
		String gpsTime = gpsInfo.getTime();
		gps.setExcrypt(0);
		// The two-digit year gets the prefix "20", so year xx becomes 20xx.
		gps.setYear(Integer.parseInt("20" + gpsTime.substring(0, 2)));
		gps.setMonth(Integer.parseInt(gpsTime.substring(2, 4)));
		gps.setDay(Integer.parseInt(gpsTime.substring(4, 6)));
		gps.setHour(Integer.parseInt(gpsTime.substring(6, 8)));
		gps.setMinute(Integer.parseInt(gpsTime.substring(8, 10)));
		gps.setSecond(Integer.parseInt(gpsTime.substring(10, 12)));
		// Degrees are scaled by one million and truncated, so 31.1234567 becomes 31123456.
		Double latitude = gpsInfo.getOriginalLatitude() * 1000000;
		Double longitude = gpsInfo.getOriginalLongitude() * 1000000;
		Double speed = gpsInfo.getSpeed();
		gps.setLat(latitude.intValue());
		gps.setLon(longitude.intValue());
		gps.setVec1(speed.intValue());
		// vec2 defaults to the GPS speed and is replaced by attachment 3 if present. vec3 stays 0
		// unless attachment 1 is present.
		gps.setVec2(speed.intValue());
		gps.setVec3(0L);
		// Fields are not zero-padded, so hour 8 and minute 5 appear as "8:5".
		gps.setGPSTime(gps.getYear() + "-" + gps.getMonth() + "-" + gps.getDay() + " " + gps.getHour() + ":"
				+ gps.getMinute() + ":" + gps.getSecond());

		JSONArray gpsAttachInfoList = gpsInfo.getGpsAttachInfoList();
		JSONObject attr = null;
		int n = gpsAttachInfoList.size();

		for (int i = 0; i < n; i++) {
			attr = gpsAttachInfoList.getJSONObject(i);
			// 附加信息 3：行驶记录仪速度
			if (attr.getInteger("gpsAttachInfoID") == 3) {
				Double vec2 = attr.getDouble("speed");
				gps.setVec2(vec2.intValue());
			}
			// 附加信息 1：里程
			if (attr.getInteger("gpsAttachInfoID") == 1) {
				Double mileage = attr.getDouble("mileage");
				gps.setVec3(mileage.longValue());
			}
		}
		gps.setDirection(gpsInfo.getDirection());
		gps.setAltitude(gpsInfo.getAltitude());
		gps.setState(gpsInfo.getStatus());
		gps.setAlarm(gpsInfo.getAlarm());
		return gps;
	}

	private void upAlarmTo809(Long date, Long alarm, Integer direction, T808Device device) {
		T809Message message = null;
		// Checks bits 0 to 30 and sends one warning for each set bit. An alarm of 5 sets bits 0
		// and 2, giving warning types 3 and 2.
		for (int i = 0; i < 31; i++) {
			if (getBitBySize(alarm, i) != 0) {
				switch (i) {
				case 0:
					// 紧急报警
					message = sendWarnTo809(3, "紧急报警", date, device);
					break;
				case 1:
					// 超速
					message = sendWarnTo809(1, "超速报警", date, device);
					break;
				case 2:
					// 疲劳驾驶
					message = sendWarnTo809(2, "疲劳驾驶", date, device);
					break;
				case 26:
					// 盗警
					message = sendWarnTo809(9, "盗警", date, device);
					break;
				case 18:
					// 超时驾驶
					message = sendWarnTo809(13, "超时驾驶报警", date, device);
					break;
				case 20:
				case 21:
					// The direction passed in decides the area case: 0 reports entering, and any
					// other value reports leaving.
					if (direction == 0) {
						// 进入区域
						message = sendWarnTo809(4, "进入指定区域报警", date, device);
					} else {
						// 出区域
						message = sendWarnTo809(5, "离开指定区域报警", date, device);
					}
					break;
				case 23:
					// 路线偏离
					message = sendWarnTo809(11, "偏离路线报警", date, device);
					break;
				case 28:
					// 车辆移动
					message = sendWarnTo809(12, "车辆移动报警", date, device);
					break;
				// Set bits without their own case are reported as type 255.
				default:
					message = sendWarnTo809(255, "其他报警", date, device);
					break;
				}
				// The message is null when getT809Vehicle rejects a non-vehicle device, and then
				// nothing is sent.
				if (message != null) {
					t809Manager.sendToMainByDeviceIdentification(message, device.getIdentification(), "0,1,", null);
				}
			}
		}

	}

	private T809Message sendWarnTo809(Integer type, String alarm, Long time, T808Device device) {
		UpWarn warn = new UpWarn();
		warn.setWarnSrc(1);
		warn.setWarnType(type);
		warn.setWarnTime(time);
		// The info id comes from the device's T809 alarm counter.
		warn.setInfoId(device.getT809AlarmNum());
		warn.setInfoContent(alarm);
		// The length counts the text's bytes in the T808 charset, and the body length adds 19 to
		// it.
		warn.setInfoLength(alarm.getBytes(ConstantUtil.T808_STRING_CODE).length);
		return getT809Vehicle(warn, 19 + warn.getInfoLength(), 0x1402, 0x1400, device, null);

	}

	private Integer getBitBySize(Long data, Integer i) {
		// Masks bit i and returns its value, not 0 or 1. With data 5, i = 2 gives 4 and i = 1
		// gives 0. Callers test only for non-zero.
		return (int) (data & (long) Math.pow(2, i));
	}
}
