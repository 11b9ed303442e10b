/*
 * Decodes the body of a T808 location report from a Netty ByteBuf into a T808GpsInfo, all inside
 * the constructor. The fixed header fields are read first. A loop then reads extra items as an ID
 * byte, a length byte and a payload. Each payload goes either to setSensorInfo, which fans out to
 * one private setter per sensor ID, or to setGpsAttachInfoValue, which stores generic items as
 * JSON. All readers share the buffer's read position and the gpsInfo field, so each must consume
 * exactly its own bytes and the calls must run in stream order; getBody returns the filled object.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t808.T808MsgBody;
import com.zw.domain.msg.t808.adas.WarningInfo;
import com.zw.domain.msg.t808.body.DriveAssistInfo;
import com.zw.domain.msg.t808.body.DriverSurveyInfo;
import com.zw.domain.msg.t808.body.F3.CirIoCheckSensor;
import com.zw.domain.msg.t808.body.F3.CirIoCheckSensorAbnormal;
import com.zw.domain.msg.t808.body.F3.CirIoCheckSensorStatus;
import com.zw.domain.msg.t808.body.F3.ElectricityCheck;
import com.zw.domain.msg.t808.body.F3.IoSignalData;
import com.zw.domain.msg.t808.body.F3.LbsData;
import com.zw.domain.msg.t808.body.F3.LiquidMass;
import com.zw.domain.msg.t808.body.F3.LoadInfo;
import com.zw.domain.msg.t808.body.F3.MileageSeneor;
import com.zw.domain.msg.t808.body.F3.ObdData;
import com.zw.domain.msg.t808.body.F3.OilExpend;
import com.zw.domain.msg.t808.body.F3.OilMass;
import com.zw.domain.msg.t808.body.F3.PositiveNegative;
import com.zw.domain.msg.t808.body.F3.ShakeDate;
import com.zw.domain.msg.t808.body.F3.ShakeDates;
import com.zw.domain.msg.t808.body.F3.SimCrad;
import com.zw.domain.msg.t808.body.F3.StreamObd;
import com.zw.domain.msg.t808.body.F3.TemperaureSensor;
import com.zw.domain.msg.t808.body.F3.TemphumiditySensor;
import com.zw.domain.msg.t808.body.F3.WifisData;
import com.zw.domain.msg.t808.body.F3.WorkHourSensor;
import com.zw.domain.msg.t808.body.LBSMsg;
import com.zw.domain.msg.t808.body.MediaInfo;
import com.zw.domain.msg.t808.body.T808GpsInfo;
import com.zw.domain.msg.t808.body.WiFiMsg;
import com.zw.protocol.t808.coder.decode.DeCodeBody;
import com.zw.protocol.util.CoderUtil;
import com.zw.protocol.util.ConstantUtil;
import com.zw.protocol.util.ConverUtil;
import com.zw.protocol.util.GpsDataTranslate;
import com.zw.protocol.util.MathExtend;
import com.zw.protocol.util.MathUtil;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeT808GpsInfo extends DeCodeBody {
    private Logger logger = LoggerFactory.getLogger(DeT808GpsInfo.class);

    /**
     * Result object created at the start of the constructor and filled by every private setter.
     * getBody hands out this same instance, so a parse that throws partway leaves whatever was
     * decoded before the exception.
     */
    private T808GpsInfo gpsInfo;

    public DeT808GpsInfo(ByteBuf in, int bodySize,Integer protocolType) {
        // Captured before any field is read so the error log at the bottom can print the body when
        // decoding fails.
        String hex = ConverUtil.getHexBuf(in);
        try {
            gpsInfo = new T808GpsInfo();
            // Alarm and status words come first; status is consulted just below to sign the
            // coordinates, so it must be set before the hemisphere checks.
            gpsInfo.setAlarm(CoderUtil.getInt(in));
            gpsInfo.setStatus(CoderUtil.getInt(in));
            long latitude = CoderUtil.getInt(in);
            long longitude = CoderUtil.getInt(in);
            // The raw integers go through GpsDataTranslate.transform for the stored coordinates,
            // while the untransformed values are kept separately below as the original latitude
            // and longitude.
            Double[] array = GpsDataTranslate.transform(latitude, longitude);
            gpsInfo.setLatitude(array[0]);
            gpsInfo.setLongitude(array[1]);
            // Status bit 2 (mask 4) makes the latitude negative and bit 3 (mask 8) makes the
            // longitude negative; a status of 12 flips both.
            if (((gpsInfo.getStatus() & (int) Math.pow(2, 2)) != 0)) {
                gpsInfo.setLatitude(-gpsInfo.getLatitude());
            }
            if (((gpsInfo.getStatus() & (int) Math.pow(2, 3)) != 0)) {
                gpsInfo.setLongitude(-gpsInfo.getLongitude());
            }
            //原始经纬度
            gpsInfo.setOriginalLongitude(MathUtil.formatLatLonDouble(longitude / 1000000.0));
            gpsInfo.setOriginalLatitude(MathUtil.formatLatLonDouble(latitude / 1000000.0));
            // GPS is the default location type; setLbsData and setWifiData later overwrite it with
            // 2 or 3 when their items carry station or access-point entries.
            gpsInfo.setLocationType(ConstantUtil.LOCATION_TYPE_GPS);
            gpsInfo.setAltitude(CoderUtil.getShort(in));
            // Speed is read in tenths, so a raw 655 is stored as 65.5.
            gpsInfo.setSpeed(MathUtil.formatDouble(CoderUtil.getShort(in) / 10.0, 2));
            gpsInfo.setDirection(CoderUtil.getShort(in));
            // The BCD time is kept as the string read, and the upload time is the local clock at
            // decode time.
            String time = CoderUtil.getBCDString(in, 6);
            gpsInfo.setTime(time);
            gpsInfo.setUploadtime(CoderUtil.getCurrentTime());
            // The protocol type string is "0" only for protocolType 2011 and "1" for every other
            // value, including 2013 and 201301.
            gpsInfo.setProtocolType("1");
            if (2011 == protocolType) {
                gpsInfo.setProtocolType("0");
            }
            JSONObject gpsAttachInfo = null;
            Integer gpsAttachInfoID = 0;
            Integer gpsAttachInfoLen = -1;
            // sum starts at the reader index after the fixed header and grows by each item's
            // declared length plus two for the ID and length bytes. Together with the
            // readable-bytes check, it bounds the item loop.
            Integer sum = in.readerIndex();
            boolean isF3;
            JSONArray gpsAttachInfoList = new JSONArray();
            // Holds "#" plus the uppercase hex ID of every item already read, for example "#1#F3",
            // so the 2013 branch can tell whether an F4 to F8 item directly follows its
            // predecessor.
            StringBuilder attachInfoIds = new StringBuilder();

            // The loop stops when sum reaches bodySize or three or fewer bytes remain, so a
            // trailing fragment that short is never read.
            while (sum < bodySize && in.readableBytes() > 3) {
                gpsAttachInfo = new JSONObject();
                gpsAttachInfoID = CoderUtil.getByte(in);
                gpsAttachInfoLen = CoderUtil.getByte(in);
					// Reset for each item; true means the sensor path consumed the payload and the
					// item must not also be decoded as a generic item.
					isF3 = false;

					// protocolType values other than 2013 and 201301 match no case, so every item
					// goes through the generic path.
					switch (protocolType) {
						// For 2013, F3 always opens a sensor block. F4 through F8 are accepted
						// only when the previous item ID was the one just below, so F3, F4, F5
						// chain while a lone F5 does not. A declared length under 4 sends the item
						// down the generic path instead. setSensorInfo gets -1 so it reads the
						// sensor count from the payload, and sum grows by the declared length plus
						// two, not by the value setSensorInfo returns.
						case 2013:
                        boolean f3Flag = gpsAttachInfoID == 0xF3;
                        boolean f4Flag = gpsAttachInfoID == 0xF4 && attachInfoIds.toString().endsWith("#F3");
                        boolean f5Flag = gpsAttachInfoID == 0xF5 && attachInfoIds.toString().endsWith("#F4");
                        boolean f6Flag = gpsAttachInfoID == 0xF6 && attachInfoIds.toString().endsWith("#F5");
                        boolean f7Flag = gpsAttachInfoID == 0xF7 && attachInfoIds.toString().endsWith("#F6");
                        boolean f8Flag = gpsAttachInfoID == 0xF8 && attachInfoIds.toString().endsWith("#F7");
                        if (f3Flag || f4Flag || f5Flag || f6Flag || f7Flag || f8Flag) {
								if (gpsAttachInfoLen >= 4) {
									sum += gpsAttachInfoLen + 2;
									setSensorInfo(in,-1);
									isF3 = true;
								}
							}

							break;
						// For 201301 only ID 0xF3 is a sensor block, and its length byte is passed
						// as the sensor count rather than a byte length. sum then grows by the
						// byte total setSensorInfo reports plus two. Example: a count of 2 whose
						// items return 10 and 6 adds 18. Other IDs fall through to the generic
						// path.
						case 201301:
							if (gpsAttachInfoID == 0xF3) {
								sum += setSensorInfo(in, gpsAttachInfoLen) + 2;
								isF3 = true;
							}
							break;
                    }

					// Generic items record their ID and length in the JSON entry before the value
					// is decoded, so an entry is listed even when setGpsAttachInfoValue reads
					// nothing for a length of 0.
					if (!isF3) {
                        sum += gpsAttachInfoLen + 2;
                        gpsAttachInfo.put("gpsAttachInfoID", gpsAttachInfoID);
                        gpsAttachInfo.put("gpsAttachInfoLen", gpsAttachInfoLen);
                        setGpsAttachInfoValue(gpsInfo, gpsAttachInfo, gpsAttachInfoID, in, gpsAttachInfoLen);
                        gpsAttachInfoList.add(gpsAttachInfo);
                    }
                    // Appended for every item, sensor or generic, so the F4 to F8 chain check
                    // always sees the immediately preceding ID. 0xF3 is written as "#F3" and 0x01
                    // as "#1".
                    attachInfoIds.append("#" + Integer.toHexString(gpsAttachInfoID).toUpperCase());
                }
                // The list is attached only when at least one generic item was decoded; otherwise
                // gpsInfo's attach list is left untouched.
                if (!gpsAttachInfoList.isEmpty())
                    gpsInfo.setGpsAttachInfoList(gpsAttachInfoList);
            } catch (Exception e) {
            // Any exception, including running past the end of the buffer, is logged with the
            // captured hex and swallowed. The caller still gets the partly filled gpsInfo through
            // getBody.
            logger.error("解析位置信息异常:" + hex, e);
        }
    }


    /**
     * 获取多媒体数据包消息列表
     */
    private List<MediaInfo> getMediaInfos(ByteBuf in, Integer sum) {
        // Reads sum fixed-layout records in order and leaves the buffer just past the last one.
        // Both callers pass the media count they just read and call this only when that count is
        // positive.
        List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
        for (int i = 0; i < sum; i++) {
            MediaInfo mediaInfo = new MediaInfo();
            // Each record is a BCD SIM number of width 6, an alarm flag, a BCD time of width 6,
            // then the type, serial and reserve bytes.
            mediaInfo.setSimcardNumber(CoderUtil.getBCDString(in, 6));
            mediaInfo.setAlarmIdent(CoderUtil.getShort(in));
            mediaInfo.setTime(CoderUtil.getBCDDate(in, 6));
            mediaInfo.setMultiType(CoderUtil.getByte(in));
            mediaInfo.setSerialNumber(CoderUtil.getByte(in));
            mediaInfo.setReserve(CoderUtil.getByte(in));
            mediaInfos.add(mediaInfo);
        }
        return mediaInfos;
    }

    /**
     * 808  传感器信息
     *
     * @param sum 传感器个数，小于0时从数据中读取
     */
    private Integer setSensorInfo(ByteBuf in, int sum) {
        // A negative count means the count is the first payload byte, as on the 2013 path. A
        // non-negative count comes from the caller, as on the 201301 path, where it is the item's
        // length byte.
        if (sum < 0) {
            sum = CoderUtil.getByte(in);
        }
        int id;
        // Running byte total of the items read. Each item adds its own length plus two for its ID
        // and length bytes, and the total is returned so the 201301 path can advance its position
        // counter.
        int len = 0;
        for (int i = 0; i < sum; i++) {
            id = CoderUtil.getByte(in);
            // Each case delegates to a setter that reads its own length byte and payload. Items
            // are appended to gpsInfo's lists in the order they appear in the stream.
            switch (id) {
                case 0x08:
                    len += setLbsData(id, in);
                    break;
                case 0x09:
                    len += setWifiData(id, in);
                    break;
                //关爱车/移动分析仪值
                case 0x91:
                // IDs 0x91 and 0x92 share one layout and land in the same list, told apart only by
                // the stored ID.
                case 0x92:
                    len += setCirIoCheck(id, in);
                    break;
                // sim卡通讯数据
                case 0x1A:
                    len += setSimCardInfo(id, in);
                    break;
                // 加速度、急刹车、急转弯、碰撞报警数据
                case 0x64:
                    len += setDriveWarningData(in);
                    break;
                // 不正常驾驶  基于图像识别
                case 0x65:
                    len += setUnusualDriveWarningData(in);
                    break;
                // 正负压反压记录
                case 0x51:
                    len += setPositiveNegative(id, in);
                    break;
                // 载重信息
                case 0x70:
                case 0x71:
                    len += setLoadInfo(id, in);
                    break;
                // IO状态信息
                case 0x90:
                    len += setIOSignalData(id, in);
                    break;
                // 里程传感器信息
                case 0x53:
                    len += setMileageSensorData(id, in);
                    break;
                // 三轴加速度传感器
                case 0x5A:
                case 0x5B:
                case 0x5C:
                case 0x5D:
                case 0x5E:
                case 0x5F:
                    len += setShakeDates(id, in);
                    break;
                // 温湿度传感器
                case 0x26:
                case 0x27:
                case 0x28:
                case 0x29:
                    len += setTemphumiditySensorData(id, in);
                    break;
                // 温度传感器
                case 0x21:
                case 0x22:
                case 0x23:
                case 0x24:
                case 0x25:
                    len += setTemperatureSensorData(id, in);
                    break;
                // 油量体积传感器
                case 0x41:
                case 0x42:
                case 0x43:
                case 0x44:
                    len += setOilMass(id, in);
                    break;
                // 电量检测数据
                case 0x4F:
                    len += setElectricityCheck(id, in);
                    break;
                // 液位检测
                case 0x47:
                case 0x48:
                case 0x49:
                case 0x4A:
                case 0x4B:
                case 0x4C:
                case 0x4D:
                case 0x4E:
                    len += setLiquidMass(id, in);
                    break;
                // 车辆电耗 计算数据
                case 0x45:
                case 0x46:
                    len += setOilExpend(id, in);
                    break;
                // 工作时长
                case 0x80:
                case 0x81:
                    len += setWorkHourSensorData(id, in);
                    break;
                // OBD数据
                case 0xA0:
                    len += setObdData(id, in);
                    break;
                // Unknown sensor IDs are skipped by reading and discarding their declared length,
                // so the next item still starts at the right byte. A zero length reads nothing and
                // still counts 2.
                default:
                    int defLen = CoderUtil.getByte(in);
                    if (defLen > 0) {
                        in.readBytes(new byte[defLen]);
                    }
                    len += defLen + 2;
                    break;
            }
        }
        return len;
    }

    /**
     * Reads a stream count and then that many id and value pairs. setObd holds a single object, so
     * a later OBD item replaces an earlier one.
     */
    private Integer setObdData(int id, ByteBuf in) {
        ObdData obd = new ObdData();
        obd.setId(id);
        int len = CoderUtil.getByte(in);
        obd.setLen(len);
        obd.setStreamSum(CoderUtil.getShort(in));
        List<StreamObd> obds = new ArrayList<>();
        StreamObd streamObd = null;
        for (int i = 0; i < obd.getStreamSum(); i++) {
            streamObd = new StreamObd();
            streamObd.setId(CoderUtil.getShort(in));
            streamObd.setValue(CoderUtil.getInt(in));
            obds.add(streamObd);
        }
        obd.setStreamList(obds);
        gpsInfo.setObd(obd);
        return len + 2;
    }

    /**
     * Appends one LbsData per item to a list created on first use. With a station count of 0 the
     * method returns right after the header, so the record is not appended and the location type
     * is unchanged. Otherwise each station is read field by field and the location type becomes 2.
     */
    private Integer setLbsData(int id, ByteBuf in) {
        if (gpsInfo.getLbsData() == null) {
            gpsInfo.setLbsData(new ArrayList<LbsData>());
        }
        LbsData lbsData = new LbsData();
        lbsData.setId(id);
        int len = CoderUtil.getByte(in);
        lbsData.setLen(len);

        lbsData.setVersion(CoderUtil.getByte(in));
        lbsData.setFrequency(CoderUtil.getInt(in));
        lbsData.setPattern(CoderUtil.getByte(in));
        lbsData.setTimeCount(CoderUtil.getByte(in));
        lbsData.setStartTime(CoderUtil.getBCDString(in, 3));
        lbsData.setStatus(CoderUtil.getByte(in));
        Integer count = CoderUtil.getByte(in);
        lbsData.setCount(count);
        if (count == 0)
            return len + 2;

        List<LBSMsg> lbsMsgs = new ArrayList<>();
        LBSMsg lbs = null;
        for (int i = 0; i < count; i++) {
            lbs = new LBSMsg();
            lbs.setMCC(CoderUtil.getShort(in));
            lbs.setMNC(CoderUtil.getShort(in));
            lbs.setLAC(CoderUtil.getShort(in));
            lbs.setCI(CoderUtil.getShort(in));
            lbs.setChannelNum(CoderUtil.getShort(in));
            lbs.setStationNum(CoderUtil.getShort(in));
            lbs.setDbm(CoderUtil.getByte(in));
            lbs.setC1(CoderUtil.getShort(in));
            lbs.setC2(CoderUtil.getShort(in));
            lbs.setPower(CoderUtil.getByte(in));
            lbs.setMinLevel(CoderUtil.getByte(in));
            lbs.setTch(CoderUtil.getShort(in));
            lbs.setTa(CoderUtil.getByte(in));
            lbs.setRxqsub(CoderUtil.getByte(in));
            lbs.setRxqfull(CoderUtil.getByte(in));
            lbsMsgs.add(lbs);
        }
        lbsData.setLbsMsg(lbsMsgs);
        gpsInfo.setLocationType(2);
        gpsInfo.getLbsData().add(lbsData);
        return len + 2;
    }

    /**
     * The terminal version string and battery level are copied onto gpsInfo as well as onto the
     * WiFi record. As with LBS, a zero access-point count returns before the record is stored. A
     * positive count sets the location type to 3, overriding an earlier LBS value of 2 because
     * items are read in stream order.
     */
    private Integer setWifiData(int id, ByteBuf in) {
        WifisData wifisData = new WifisData();
        wifisData.setId(id);
        int len = CoderUtil.getByte(in);
        wifisData.setLen(len);

        wifisData.setParamVersion(CoderUtil.getByte(in));
        String terminalVersion = CoderUtil.getASCIIString(in, 8).trim();
        wifisData.setTerminalVersion(terminalVersion);
        gpsInfo.setTerminalVersion(terminalVersion);
        Integer electricity = CoderUtil.getByte(in);
        gpsInfo.setBatteryElectricity(electricity);
        wifisData.setElectricity(electricity);
        wifisData.setCsq(CoderUtil.getByte(in));
        Integer count = CoderUtil.getByte(in);
        wifisData.setCount(count);
        if (count == 0)
            return len + 2;

        List<WiFiMsg> wiFiMsgs = new ArrayList<WiFiMsg>();
        WiFiMsg wifi = null;
        for (int i = 0; i < count; i++) {
            wifi = new WiFiMsg();
            wifi.setMac(CoderUtil.getBCDString(in, 6));
            wifi.setRssi(CoderUtil.getByte(in));
            wiFiMsgs.add(wifi);
            gpsInfo.setLocationType(3);
        }
        wifisData.setWiFiMsg(wiFiMsgs);
        if (gpsInfo.getWifisData() == null) {
            gpsInfo.setWifisData(new ArrayList<>());
        }
        gpsInfo.getWifisData().add(wifisData);
        return len + 2;
    }

    /**
     * A declared length of 1 marks an abnormal reading, with only that one status byte following.
     * Otherwise mileage is read in tenths and formatted to three places, so 12345 becomes 1234.5,
     * and the speed read after it is stored unscaled. The sensor object is replaced, not appended,
     * so the last mileage item wins.
     */
    private Integer setMileageSensorData(int id, ByteBuf in) {
        if (gpsInfo.getMileageSensor() == null)
            gpsInfo.setMileageSensor(new MileageSeneor());
        MileageSeneor mileageSeneor = new MileageSeneor();
        mileageSeneor.setId(id);
        int len = CoderUtil.getByte(in);
        mileageSeneor.setLen(len);
        if (len == 1) {
            mileageSeneor.setUnusual(CoderUtil.getByte(in));
            gpsInfo.setMileageSensor(mileageSeneor);
            return len + 2;
        }
        mileageSeneor.setUnusual(0);
        mileageSeneor.setMileage(MathUtil.formatDouble(CoderUtil.getInt(in) / 10.0, 3));
        mileageSeneor.setSpeed(CoderUtil.getInt(in).doubleValue());
        gpsInfo.setMileageSensor(mileageSeneor);
        return len + 2;
    }

    /**
     * Length 1 again carries a single abnormal byte. The inspection method chooses the scale: 0
     * divides the check and wave values by 10, and 1 or 2 divide by 100. Any other method stores
     * the raw check value and leaves the wave value unset. For example, method 1 with a check
     * value of 250 gives 2.5.
     */
    private Integer setWorkHourSensorData(int id, ByteBuf in) {
        if (gpsInfo.getWorkHourSensor() == null)
            gpsInfo.setWorkHourSensor(new ArrayList<>());
        WorkHourSensor workHourSensor = new WorkHourSensor();
        workHourSensor.setId(id);
        int len = CoderUtil.getByte(in);
        workHourSensor.setLen(len);
        if (len == 1) {
            workHourSensor.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getWorkHourSensor().add(workHourSensor);
            return len + 2;
        }
        workHourSensor.setUnusual(0);
        int workInspectionMethod = CoderUtil.getShort(in);
        workHourSensor.setWorkInspectionMethod(workInspectionMethod);
        workHourSensor.setWorkingPosition(CoderUtil.getShort(in));
        workHourSensor.setContinueTime(CoderUtil.getInt(in));
        int waveValue = CoderUtil.getShort(in);
        int checkData = CoderUtil.getShort(in);
        switch (workInspectionMethod) {
            case 0:
                workHourSensor.setCheckData(MathUtil.formatLatLonDouble(checkData / 10.0));
                workHourSensor.setWaveValue(MathUtil.formatLatLonDouble(waveValue / 10.0));
                break;
            case 1:
            case 2:
                workHourSensor.setCheckData(MathUtil.formatLatLonDouble(checkData / 100.0));
                workHourSensor.setWaveValue(MathUtil.formatLatLonDouble(waveValue / 100.0));
                break;
            default:
                workHourSensor.setCheckData(checkData * 1.00);
                break;
        }
        gpsInfo.getWorkHourSensor().add(workHourSensor);
        return len + 2;
    }

    /**
     * Length 1 carries one abnormal byte; otherwise the header gives an important byte, the IO
     * count, an abnormal flag and a word count. ioBitCount status words are always read. When the
     * flag equals 1, a second list of the same number of abnormal words follows, so a flag of 1
     * with 3 words reads six values.
     */
    private Integer setCirIoCheck(int id, ByteBuf in) {
        if (gpsInfo.getCirIoCheckData() == null)
            gpsInfo.setCirIoCheckData(new ArrayList<CirIoCheckSensor>());
        CirIoCheckSensor ioSignal = new CirIoCheckSensor();
        ioSignal.setId(id);
        int len = CoderUtil.getByte(in);
        ioSignal.setLen(len);
        if (len == 1) {
            ioSignal.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getCirIoCheckData().add(ioSignal);
            return len + 2;
        }
        ioSignal.setUnusual(0);
        int important = CoderUtil.getByte(in);
        ioSignal.setImportant(ConverUtil.binaryIntegerWithOne(important, 7));
        int ioCount = CoderUtil.getByte(in);
        ioSignal.setIoCount(ioCount);
        int abnormal = CoderUtil.getByte(in);
        ioSignal.setAbnormal(abnormal);
        int ioBitCount = CoderUtil.getByte(in);
        ioSignal.setIoBitCount(ioBitCount);
        CirIoCheckSensorStatus ioStatus = null;
        List<CirIoCheckSensorStatus> statusList = new ArrayList<>();
        for (int i = 0; i < ioBitCount; i++) {
            ioStatus = new CirIoCheckSensorStatus();
            ioStatus.setIoStatus(CoderUtil.getInt(in));
            statusList.add(ioStatus);
        }
        ioSignal.setStatusList(statusList);

        if (abnormal == 1) {
            List<CirIoCheckSensorAbnormal> abnormalList = new ArrayList<>();
            CirIoCheckSensorAbnormal ioAbnormal = null;
            for (int i = 0; i < ioBitCount; i++) {
                ioAbnormal = new CirIoCheckSensorAbnormal();
                ioAbnormal.setIoAbnormal(CoderUtil.getInt(in));
                abnormalList.add(ioAbnormal);
            }
            ioSignal.setAbnormalList(abnormalList);
        }

        gpsInfo.getCirIoCheckData().add(ioSignal);
        return len + 2;
    }

    /**
     * Length 1 holds a single abnormal byte. Any other length reads four signal bytes, one per
     * setSignal field, and appends the record to a list created on first use.
     */
    private Integer setIOSignalData(int id, ByteBuf in) {
        if (gpsInfo.getIoSignalData() == null) {
            gpsInfo.setIoSignalData(new ArrayList<IoSignalData>());
        }
        IoSignalData ioSignalData = new IoSignalData();
        ioSignalData.setId(id);
        int len = CoderUtil.getByte(in);
        ioSignalData.setLen(len);
        if (len == 1) {
            ioSignalData.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getIoSignalData().add(ioSignalData);
            return len + 2;
        }
        ioSignalData.setUnusual(0);
        ioSignalData.setSignal0(CoderUtil.getByte(in));
        ioSignalData.setSignal1(CoderUtil.getByte(in));
        ioSignalData.setSignal2(CoderUtil.getByte(in));
        ioSignalData.setSignal3(CoderUtil.getByte(in));
        gpsInfo.getIoSignalData().add(ioSignalData);
        return len + 2;
    }

    /**
     * Builds a WarningInfo with sensor ID 64 and stores it as the single drive warning on gpsInfo,
     * so a later item of the same kind replaces it. Speed comes from one byte in tenths. The
     * coordinates use the header's transform but without the status-bit sign flips. Each media
     * entry is a type byte and an ID, gathered into a JSON array string only when the count is
     * positive.
     */
    private Integer setDriveWarningData(ByteBuf in) {
        WarningInfo info = new WarningInfo();
        info.setSensorId(64);
        int len = CoderUtil.getByte(in);
        Long warnId = CoderUtil.getInt(in);
        info.setWarnId(warnId);
        info.setStatus(CoderUtil.getByte(in));
        info.setType(CoderUtil.getByte(in));
        info.setLevel(CoderUtil.getByte(in));
        info.setFrontVehicleSpeed(CoderUtil.getByte(in)/1.0);
        info.setFrontVehicleDistance(CoderUtil.getByte(in)/1.0);
        info.setDeviationType(CoderUtil.getByte(in));
        info.setRoadMarkings(CoderUtil.getByte(in));
        info.setRoadMarkingsData(CoderUtil.getByte(in));
        info.setSpeed(CoderUtil.getByte(in)/10.0);
        info.setAltitude(CoderUtil.getShort(in));
        long latitude = CoderUtil.getInt(in);
        long longitude = CoderUtil.getInt(in);
        Double[] array = GpsDataTranslate.transform(latitude, longitude);
        info.setLatitude(array[0]);
        info.setLongitude(array[1]);
        info.setWarmTime(CoderUtil.getBCDDate(in, 6));
        // 车辆状态
        Integer vehicleStatus = CoderUtil.getShort(in);
        info.setVehicleStatus(vehicleStatus);
        // 多媒体个数 和 多媒体Id 多媒体类型
        int multi = CoderUtil.getByte(in);
        info.setMediaTotal(multi);
        if (multi > 0) {
            JSONArray jsons = new JSONArray();
            JSONObject json = null;
            for (int i = 0; i < multi; i++) {
                json = new JSONObject();
                json.put("multiType", CoderUtil.getByte(in));
                json.put("multiiId", CoderUtil.getInt(in));
                jsons.add(json);
            }
            info.setMediaInfo(jsons.toJSONString());
        }
        gpsInfo.setDriveWarning(info);
        return len + 2;
    }

    /**
     * 不正常驾驶
     */
    private Integer setUnusualDriveWarningData(ByteBuf in) {
        // Same layout as setDriveWarningData up to the level, then a fatigue level and one
        // discarded getInt read in place of the front vehicle and lane fields. The result is
        // stored as the unusual drive warning with sensor ID 65.
        WarningInfo info = new WarningInfo();
        info.setSensorId(65);
        int len = CoderUtil.getByte(in);
        Long warnId = CoderUtil.getInt(in);
        info.setWarnId(warnId);
        info.setStatus(CoderUtil.getByte(in));
        info.setType(CoderUtil.getByte(in));
        info.setLevel(CoderUtil.getByte(in));
        info.setFatigueLevel(CoderUtil.getByte(in));
        // 跳过4字节
        CoderUtil.getInt(in);
        info.setSpeed(CoderUtil.getByte(in)/10.0);
        info.setAltitude(CoderUtil.getShort(in));
        long latitude = CoderUtil.getInt(in);
        long longitude = CoderUtil.getInt(in);
        Double[] array = GpsDataTranslate.transform(latitude, longitude);
        info.setLatitude(array[0]);
        info.setLongitude(array[1]);
        info.setWarmTime(CoderUtil.getBCDDate(in, 6));
        // 车辆状态
        Integer vehicleStatus = CoderUtil.getShort(in);
        info.setVehicleStatus(vehicleStatus);
        int multi = CoderUtil.getByte(in);
        info.setMediaTotal(multi);
        if (multi > 0) {
            JSONArray jsons = new JSONArray();
            JSONObject json = null;
            for (int i = 0; i < multi; i++) {
                json = new JSONObject();
                json.put("multiType", CoderUtil.getByte(in));
                json.put("multiiId", CoderUtil.getInt(in));
                jsons.add(json);
            }
            info.setMediaInfo(jsons.toJSONString());
        }
        gpsInfo.setUnusualDriveWarning(info);
        return len + 2;
    }

    /**
     * 温湿度传感器
     *
     * @param in
     * @return
     */
    private Integer setTemphumiditySensorData(int id, ByteBuf in) {
        // Appends to a temperature-humidity list created on first use; length 1 is an abnormal
        // record carrying one byte.
        if (gpsInfo.getTemphumiditySensor() == null) {
            gpsInfo.setTemphumiditySensor(new ArrayList<TemphumiditySensor>());
        }
        TemphumiditySensor temphumiditySensor = new TemphumiditySensor();
        temphumiditySensor.setId(id);
        int len = CoderUtil.getByte(in);
        temphumiditySensor.setLen(len);
        // 异常
        if (len == 1) {
            temphumiditySensor.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getTemphumiditySensor().add(temphumiditySensor);
            return len + 2;
        }
        // Only bit 7 of the first payload byte is kept as the important flag, and the byte after
        // it is read and discarded. The temperature is then stored without any offset or scaling.
        temphumiditySensor.setUnusual(0);
        // 重要数据
        temphumiditySensor.setImportent(CoderUtil.getByte(in) >> 7 & 0x01);
        // 电压
        CoderUtil.getByte(in);
        temphumiditySensor.setTemperature(CoderUtil.getShort(in));
        // 单次持续时间
        temphumiditySensor.setOutTime(CoderUtil.getInt(in));
        // highLow is 1 when the first two-byte BCD field reads "0001", else 2 when the second
        // does, else 0. When both read "0001", the first wins and the result is 1.
        int highLow = 0;
        String str = "0001";
        String high = CoderUtil.getBCDDate(in, 2);
        if (str.equals(high)) {
            highLow = 1;
        }
        String low = CoderUtil.getBCDDate(in, 2);
        if (str.equals(low) && highLow == 0) {
            highLow = 2;
        }
        temphumiditySensor.setHighLow(highLow);
        gpsInfo.getTemphumiditySensor().add(temphumiditySensor);
        return len + 2;
    }

    /**
     * 终端温度传感器  如：冰箱
     *
     * @param in
     * @return
     */
    private Integer setTemperatureSensorData(int id, ByteBuf in) {
        if (gpsInfo.getTemperatureSensor() == null) {
            gpsInfo.setTemperatureSensor(new ArrayList<TemperaureSensor>());
        }
        TemperaureSensor temperaureSensor = new TemperaureSensor();
        temperaureSensor.setId(id);
        int len = CoderUtil.getByte(in);
        temperaureSensor.setLen(len);
        // 异常 长度只有1
        if (len == 1) {
            temperaureSensor.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getTemperatureSensor().add(temperaureSensor);
            return len + 2;
        }
        temperaureSensor.setUnusual(0);
        // 重要数据
        temperaureSensor.setImportent(CoderUtil.getByte(in) >> 7);
        // 电压
        CoderUtil.getByte(in);
        // 2731 is subtracted from the raw reading here, unlike the temperature-humidity reader, so
        // a raw 2981 gives 250.
        temperaureSensor.setTemperature(CoderUtil.getShort(in) - 2731);
        // 单次持续时间
        temperaureSensor.setOutTime(CoderUtil.getInt(in));
        // Same high and low rule as setTemphumiditySensorData: the first field matching "0001"
        // gives 1, only the second gives 2, and neither gives 0.
        int highLow = 0;
        String str = "0001";
        String high = CoderUtil.getBCDDate(in, 2);
        if (str.equals(high)) {
            highLow = 1;
        }
        String low = CoderUtil.getBCDDate(in, 2);
        if (str.equals(low) && highLow == 0) {
            highLow = 2;
        }
        temperaureSensor.setHighLow(highLow);
        gpsInfo.getTemperatureSensor().add(temperaureSensor);
        return len + 2;
    }

    /**
     * 三轴加速度传感器
     *
     * @param in
     * @return
     */
    private Integer setShakeDates(int id, ByteBuf in) {
        if (gpsInfo.getShakeDates() == null) {
            gpsInfo.setShakeDates(new ArrayList<ShakeDates>());
        }
        ShakeDates shakeDates = new ShakeDates();
        shakeDates.setId(id);
        int len = CoderUtil.getByte(in);
        shakeDates.setLen(len);

        // Each vibration sample is three getInt reads, so the sample count is len divided by 12 in
        // integer division. For example, len 24 gives two samples and a return of 26.
        int sum = len / 12;
        List<ShakeDate> shakeList = new ArrayList<>();

        ShakeDate shakeDate = null;
        for (int i = 0; i < sum; i++) {
            shakeDate = new ShakeDate();
            shakeDate.setShakeRate(CoderUtil.getInt(in));
            shakeDate.setDuration(CoderUtil.getInt(in));
            shakeDate.setEngineState(CoderUtil.getInt(in));
            shakeList.add(shakeDate);
        }
        shakeDates.setShakeDate(shakeList);
        gpsInfo.getShakeDates().add(shakeDates);
        return len + 2;
    }

    /**
     * 载重传感器
     *
     * @param in
     * @return
     */
    private Integer setLoadInfo(int id, ByteBuf in) {
        if (gpsInfo.getLoadInfos() == null) {
            gpsInfo.setLoadInfos(new ArrayList<LoadInfo>());
        }
        LoadInfo loadInfo = new LoadInfo();
        loadInfo.setId(id);
        int len = CoderUtil.getByte(in);
        loadInfo.setLen(len);

        // 异常 长度只有1
        if (len == 1) {
            loadInfo.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getLoadInfos().add(loadInfo);
            return len + 2;
        }
        loadInfo.setUnusual(0);
        // The first payload word feeds the important flag through bit position 15; the reserved
        // words and count are stored as read.
        Integer important = CoderUtil.getShort(in);
        loadInfo.setImportant(ConverUtil.binaryIntegerWithOne(important, 15));
        loadInfo.setUnit(CoderUtil.getByte(in));
        loadInfo.setStatus(CoderUtil.getByte(in));
        loadInfo.setReservedItem1(CoderUtil.getShort(in));
        loadInfo.setCountNum(CoderUtil.getShort(in));
        loadInfo.setReservedItem2(CoderUtil.getShort(in));
        Integer loadWeight = CoderUtil.getShort(in);
        Integer weight = CoderUtil.getShort(in);
        Integer weightAd = CoderUtil.getShort(in);
        loadInfo.setReservedItem3(CoderUtil.getShort(in));
        Integer originalAd = CoderUtil.getShort(in);
        loadInfo.setReservedItem4(CoderUtil.getShort(in));
        Integer floatAd = CoderUtil.getShort(in);

        // The unit byte scales load weight and weight: 0 multiplies by 0.1, 2 by 10, 3 by 100, and
        // any other value keeps them as read. With unit 0, a raw 1234 becomes 123.4. The AD values
        // are never scaled.
        switch (loadInfo.getUnit()) {
            case 0:
                loadInfo.setLoadWeight(loadWeight * 0.1);
                loadInfo.setWeight(weight * 0.1);
                break;
            case 2:
                loadInfo.setLoadWeight(loadWeight * 10.0);
                loadInfo.setWeight(weight * 10.0);
                break;
            case 3:
                loadInfo.setLoadWeight(loadWeight * 100.0);
                loadInfo.setWeight(weight * 100.0);
                break;
            default:
                loadInfo.setLoadWeight(loadWeight * 1.0);
                loadInfo.setWeight(weight * 1.0);
                break;
        }

        loadInfo.setWeightAd(weightAd * 1.0);
        loadInfo.setOriginalAd(originalAd * 1.0);
        loadInfo.setFloatAd(floatAd * 1.0);
        gpsInfo.getLoadInfos().add(loadInfo);
        return len + 2;
    }

    /**
     * 车辆电耗计数数据
     *
     * @param in
     * @return
     */
    private Integer setOilExpend(int id, ByteBuf in) {
        if (gpsInfo.getOilExpend() == null) {
            gpsInfo.setOilExpend(new ArrayList<OilExpend>());
        }
        OilExpend oilExpend = new OilExpend();
        oilExpend.setId(id);
        int len = CoderUtil.getByte(in);
        // allExpend is preset to 0, so an abnormal length-1 record still carries a total.
        oilExpend.setAllExpend(0D);
        oilExpend.setLen(len);
        if (len == 1) {
            oilExpend.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getOilExpend().add(oilExpend);
            return len + 2;
        }
        oilExpend.setUnusual(0);
        // 电表发送的是unsigned int
        oilExpend.setAllExpend(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 100D, 2));
        oilExpend.setOilTem(MathExtend.divide(CoderUtil.getInt(in) - 2731, 10D, 2));
        oilExpend.setMomentExpend(MathExtend.divide(CoderUtil.getInt(in).longValue(), 100D, 2));
        oilExpend.setDeltaTime(MathExtend.divide(CoderUtil.getInt(in).longValue(), 10D, 2));
        gpsInfo.getOilExpend().add(oilExpend);
        return len + 2;
    }

    /**
     * 电量检测数据
     *
     * @param in
     * @return
     */
    private Integer setElectricityCheck(int id, ByteBuf in) {
        ElectricityCheck electricityCheck = new ElectricityCheck();
        electricityCheck.setId(id);
        int len = CoderUtil.getByte(in);
        electricityCheck.setLen(len);
        // All five two-byte readings are read before any is converted, so the alarm word that
        // follows them is reached in stream order.
        Integer deviceElectricity = CoderUtil.getShort(in);
        Integer drivingElectricity = CoderUtil.getShort(in);
        Integer coldStorageElectricity = CoderUtil.getShort(in);
        Integer keep1Electricity = CoderUtil.getShort(in);
        Integer keep2Electricity = CoderUtil.getShort(in);
        // 当电量大于1000时，默认为无数据
        electricityCheck.setDeviceElectricity(deviceElectricity > 1000 ? null : deviceElectricity / 10.0);
        // Worked values for the rule above: a raw 523 becomes 52.3, 1000 becomes 100.0 and 1001
        // becomes null.
        electricityCheck.setDrivingElectricity(drivingElectricity > 1000 ? null : drivingElectricity / 10.0);
        electricityCheck
                .setColdStorageElectricity(coldStorageElectricity > 1000 ? null : coldStorageElectricity / 10.0);
        electricityCheck.setKeep1Electricity(keep1Electricity > 1000 ? null : keep1Electricity / 10.0);
        electricityCheck.setKeep2Electricity(keep2Electricity > 1000 ? null : keep2Electricity / 10.0);
        electricityCheck.setAlarmSign(CoderUtil.getShort(in));
        // The check object is replaced, not appended, so the last electricity item in a report
        // wins.
        gpsInfo.setElectricityCheck(electricityCheck);
        return len + 2;
    }

    /**
     * 油量二、电子油量、
     * 油量第四路、油量第五路、
     * 油量第六路、油量第七路
     * 油量第八路、
     * 重型车油量（多路）
     * @return
     */
    private Integer setLiquidMass(int id, ByteBuf in) {
        if (gpsInfo.getLiquidMass() == null) {
            gpsInfo.setLiquidMass(new ArrayList<LiquidMass>());
        }
        LiquidMass oilInfo = new LiquidMass();
        oilInfo.setId(id);
        int len = CoderUtil.getByte(in);
        oilInfo.setLen(len);
        // 异常 长度只有1
        if (len == 1) {
            oilInfo.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getLiquidMass().add(oilInfo);
            return len + 2;
        }
        oilInfo.setUnusual(0);
        Integer important = CoderUtil.getByte(in);
        oilInfo.setImportant(ConverUtil.binaryIntegerWithOne(important, 7));
        // The AD height uses a three-byte read. Both temperatures have 2731 subtracted but, unlike
        // setOilMass, are not divided by 10.
        oilInfo.setAdHeight(CoderUtil.get3Bytes(in));
        oilInfo.setOilTem(CoderUtil.getInt(in) - 2731L);
        oilInfo.setEnvTem(CoderUtil.getInt(in) - 2731L);
        // 电量增加油量
        oilInfo.setAdd(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10D, 1));
        // 电量下降油量
        oilInfo.setDel(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10D, 1));
        // 油箱总容量
        oilInfo.setCapacity(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10D, 1));

        // The percentage is sign and magnitude: the low 31 bits give tenths of a percent, and the
        // helper's result for bit 31 decides the sign. So 0x800001F4 becomes -50.0 and 0x000001F4
        // becomes 50.0.
        Long percentage = CoderUtil.getInt(in);
        int bit31 = ConverUtil.binaryLongWithOne(percentage, 31);
        percentage = percentage & 0x7fffffff;
        oilInfo.setPercentage(MathExtend.divide(percentage.doubleValue(), 10D, 1));
        if (bit31 > 0) {
            oilInfo.setPercentage(-oilInfo.getPercentage());
        }
        // Height is divided by 10 without the one-decimal rounding used for the other quantities
        // here.
        oilInfo.setHeight(CoderUtil.getInt(in) / 10D);
        gpsInfo.getLiquidMass().add(oilInfo);
        return len + 2;
    }

    private Integer setOilMass(int id, ByteBuf in) {
        if (gpsInfo.getOilMass() == null) {
            gpsInfo.setOilMass(new ArrayList<OilMass>());
        }
        OilMass oilMass = new OilMass();
        int len = CoderUtil.getByte(in);
        oilMass.setId(id);
        oilMass.setLen(len);
        // 异常 长度只有1
        if (len == 1) {
            oilMass.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getOilMass().add(oilMass);
            return len + 2;
        }
        oilMass.setUnusual(0);
        Integer important = CoderUtil.getByte(in);
        oilMass.setImportant(ConverUtil.binaryIntegerWithOne(important, 7));
        oilMass.setADHeight(CoderUtil.get3Bytes(in));

        // Temperatures subtract 2731 and then divide by 10 to one decimal, so a raw 2981 gives
        // 25.0.
        Long oilTem = CoderUtil.getInt(in) - 2731L;
        oilMass.setOilTem(MathExtend.divide(oilTem.doubleValue(), 10D, 1));
        Long envTem = CoderUtil.getInt(in) - 2731L;
        oilMass.setEnvTem(MathExtend.divide(envTem.doubleValue(), 10D, 1));
        // 电量增加油量
        oilMass.setAdd(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10D, 1));
        // 电量下降油量
        oilMass.setDel(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10D, 1));
        // 剩余油量
        oilMass.setOilMass(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10D, 1));
        // 油箱百分比 为负数异常
        Long percentage = CoderUtil.getInt(in);
        // Same sign and magnitude rule as setLiquidMass: bit 31 selects the sign and the remaining
        // bits are tenths.
        int bit31 = ConverUtil.binaryLongWithOne(percentage, 31);
        percentage = percentage & 0x7fffffff;
        oilMass.setPercentage(MathExtend.divide(percentage.doubleValue(), 10D, 1));
        if (bit31 > 0) {
            oilMass.setPercentage(-oilMass.getPercentage());
        }
        oilMass.setOilHeight(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10D, 1));
        gpsInfo.getOilMass().add(oilMass);
        return len + 2;
    }

    /**
     * 正负压异常记录
     *
     * @param in
     * @param id
     * @return
     */
    private Integer setPositiveNegative(int id, ByteBuf in) {
        if (gpsInfo.getPositiveNegative() == null) {
            gpsInfo.setPositiveNegative(new ArrayList<PositiveNegative>());
        }
        PositiveNegative positiveNegative = new PositiveNegative();
        positiveNegative.setId(id);
        int len = CoderUtil.getByte(in);
        positiveNegative.setLen(len);
        // 异常 长度只有1
        if (len == 1) {
            positiveNegative.setUnusual(CoderUtil.getByte(in));
            gpsInfo.getPositiveNegative().add(positiveNegative);
            return len + 2;
        }
        positiveNegative.setUnusual(0);
        // Bit 7 of the first payload byte is the important flag and the byte after it is
        // discarded; the spin and winch fields that follow are stored as read.
        positiveNegative.setImportent(CoderUtil.getByte(in) >> 7);
        CoderUtil.getByte(in);// 电压
        positiveNegative.setSpinState(CoderUtil.getShort(in));
        positiveNegative.setSpinDirection(CoderUtil.getInt(in));
        positiveNegative.setSpinSpeed(CoderUtil.getInt(in));
        positiveNegative.setWinchTime(CoderUtil.getInt(in));
        positiveNegative.setWinchCounter(CoderUtil.getInt(in));
        positiveNegative.setWinchRotateTime(CoderUtil.getInt(in));
        gpsInfo.getPositiveNegative().add(positiveNegative);
        return len + 2;
    }

    /**
     * sim卡通讯信息
     *
     * @param in
     * @param id
     * @return
     */
    private Integer setSimCardInfo(int id, ByteBuf in) {
        // Unlike the other list-based setters, this one replaces the list with a fresh one-element
        // list, so only the last SIM item is kept. The card identifiers are ASCII reads of width
        // 20, 15 and 15.
        if (gpsInfo.getSimCrad() == null) {
            gpsInfo.setSimCrad(new ArrayList<SimCrad>());
        }
        List<SimCrad> list = new ArrayList<>();
        SimCrad simCrad = new SimCrad();
        simCrad.setId(id);
        int len = CoderUtil.getByte(in);
        simCrad.setLen(len);
        simCrad.setDayRealValue(CoderUtil.getInt(in));
        simCrad.setMonthRealValue(CoderUtil.getInt(in));
        simCrad.setTrafficState(CoderUtil.getInt(in));
        simCrad.setIccid(CoderUtil.getASCIIString(in, 20));
        simCrad.setImsi(CoderUtil.getASCIIString(in, 15));
        simCrad.setImei(CoderUtil.getASCIIString(in, 15));
        simCrad.setCorrectionCoefficient(CoderUtil.getShort(in));
        simCrad.setForewarningCoefficient(CoderUtil.getShort(in));
        simCrad.setMonthThresholdValue(CoderUtil.getInt(in));
        simCrad.setDayThresholdValue(CoderUtil.getInt(in));
        simCrad.setHourThresholdValue(CoderUtil.getShort(in));
        list.add(simCrad);
        gpsInfo.setSimCrad(list);
        return len + 2;
    }

    /**
     * Decodes one generic item by ID into named keys of the item's JSON entry and leaves the
     * buffer just past the payload. Length 0 returns at once with nothing read. Unlisted IDs fall
     * to the default branch, which discards len bytes so the next item stays aligned. The gpsInfo
     * parameter shadows the field, and the constructor passes the same object.
     */
    private void setGpsAttachInfoValue(T808GpsInfo gpsInfo, JSONObject gpsAttachInfo, int gpsAttachInfoID, ByteBuf in, int len) {
        if (len == 0) {
            return;
        }
        long ioResult;
        JSONObject oilMsg;
        DriveAssistInfo assistInfo;
        DriverSurveyInfo surveyInfo;
        switch (gpsAttachInfoID) {
            case 1:
                // Mileage is in tenths, so a raw 12345 gives 1234.5; speed in case 3 is likewise
                // in tenths.
                gpsAttachInfo.put("mileage", MathUtil.formatDouble(Double.valueOf(CoderUtil.getInt(in)) / 10, 3));
                break;
            case 2:
                gpsAttachInfo.put("oil", CoderUtil.getShort(in));
                break;
            case 3:
                gpsAttachInfo.put("speed", MathUtil.formatDouble(CoderUtil.getShort(in) / 10D, 3));
                break;
            case 4:// 报警确认ID
                gpsAttachInfo.put("alarmAffirm", CoderUtil.getShort(in));
                break;
            // ID 17 carries a type byte and, only when the length is 5, a line ID; any other
            // length reads the type alone.
            case 17:// 超速报警 len: 1或者5
                JSONObject speedAlarm = new JSONObject();
                speedAlarm.put("type", CoderUtil.getByte(in));
                if (len == 5)
                    speedAlarm.put("lineID", CoderUtil.getInt(in));// lineID存在
                gpsAttachInfo.put("speedAlarm", speedAlarm);
                break;
            // Route alarm items always read a type byte, a line ID and a direction byte, whatever
            // len says.
            case 18:// 进出区域/路线报警
                JSONObject lineOutAlarm = new JSONObject();
                lineOutAlarm.put("type", CoderUtil.getByte(in));
                lineOutAlarm.put("lineID", CoderUtil.getInt(in));
                lineOutAlarm.put("direction", CoderUtil.getByte(in));
                gpsAttachInfo.put("lineOutAlarm", lineOutAlarm);
                break;
            // Segment timing items read a line ID, the travel time and a result byte, in that
            // order.
            case 19:// 路段行驶不足/过长
                JSONObject timeOutAlarm = new JSONObject();
                timeOutAlarm.put("lineID", CoderUtil.getInt(in));
                timeOutAlarm.put("travelTime", CoderUtil.getShort(in));
                timeOutAlarm.put("result", CoderUtil.getByte(in));
                gpsAttachInfo.put("timeOutAlarm", timeOutAlarm);
                break;
            case 0x14:// 视频相关报警
                gpsAttachInfo.put("videoAlarm", CoderUtil.getInt(in));
                break;
            case 0x15:// 视频信号丢失报警位
                gpsAttachInfo.put("videoDropoutAlarm", CoderUtil.getInt(in));
                break;
            case 0x16:// 视频遮挡报警位
                gpsAttachInfo.put("videoShelterAlarm", CoderUtil.getInt(in));
                break;
            case 0x17:// 主存储器故障报警位
                gpsAttachInfo.put("memoryFaultAlarm", CoderUtil.getShort(in));
                break;
            case 0x18:// 异常驾驶行为
                JSONObject unusualDrive = new JSONObject();
                unusualDrive.put("type", CoderUtil.getShort(in));
                // Level defaults to 0 and is read only when the item length is 3, after the
                // two-byte type.
                unusualDrive.put("level", 0);
                if (len == 3)
                    unusualDrive.put("level", CoderUtil.getByte(in));// 存在
                gpsAttachInfo.put("unusualDrive", unusualDrive);
                break;
            case 0x25:
                Long extendedVehicleStatus = CoderUtil.getInt(in);// 扩展车辆状态
                gpsAttachInfo.put("signalState", extendedVehicleStatus);

                // Besides the raw word, gpsInfo's air compressor status comes from
                // ConverUtil.binaryLongWithOne on bit 23 of this extended status.
                gpsInfo.setAirCompStatus(ConverUtil.binaryLongWithOne(extendedVehicleStatus, 23));
                break;
            case 0x2A:
                ioResult = CoderUtil.getShort(in);// IO状态,
                gpsAttachInfo.put("IOState", ioResult);
                break;
            case 0x2B:
                gpsAttachInfo.put("analogQuantity", CoderUtil.getInt(in));// 模拟量
                break;
            case 0x30:
                gpsAttachInfo.put("signalIntensity", CoderUtil.getByte(in));// 信号强度
                break;
            case 0x31:
                gpsAttachInfo.put("GNSSNumber", CoderUtil.getByte(in));// GNSS定位卫星数
                break;
            // Extended fuel items become a nested object holding the type byte and the value read
            // after it.
            case 0xb0:
                oilMsg = new JSONObject();
                oilMsg.put("oilType", CoderUtil.getByte(in));// 扩展油耗类型
                oilMsg.put("oilValue", CoderUtil.getInt(in));// 扩展油耗值
                gpsAttachInfo.put("oilMsg", oilMsg);
                break;
            case 0xE1:
                // The driver assist record is decoded only when the length exceeds 12; a shorter
                // item is skipped whole by discarding len bytes. When decoded, the trailing media
                // records are read according to the media count.
                if (len > 12) {
                    assistInfo = new DriveAssistInfo();
                    assistInfo.setWarnId(CoderUtil.getInt(in));
                    assistInfo.setAlarmEvent(CoderUtil.getInt(in));
                    assistInfo.setLevel(CoderUtil.getByte(in));
                    assistInfo.setFrontVehicleSpeed(Double.valueOf(CoderUtil.getByte(in))/1);
                    assistInfo.setFrontVehicleDistance(Double.valueOf(CoderUtil.getByte(in))/1);
                    assistInfo.setRoadMarkings(CoderUtil.getByte(in));
                    assistInfo.setRoadMarkingsData(CoderUtil.getByte(in));
                    assistInfo.setMediaCount(CoderUtil.getByte(in));
                    if (assistInfo.getMediaCount() > 0) {
                        assistInfo.setMediaInfo(getMediaInfos(in, assistInfo.getMediaCount()));
                    }
                    gpsAttachInfo.put("driveAssistInfo", assistInfo);
                } else {
                    in.readBytes(new byte[len]);
                }
                break;
            case 0xE2:
                // Driver survey items need a length above 9 to be decoded; otherwise len bytes are
                // discarded.
                if (len > 9) {
                    surveyInfo = new DriverSurveyInfo();
                    surveyInfo.setWarnId(CoderUtil.getInt(in));
                    surveyInfo.setAlarmEvent(CoderUtil.getInt(in));
                    surveyInfo.setLevel(CoderUtil.getByte(in));
                    surveyInfo.setFatigueLevel(CoderUtil.getByte(in));
                    surveyInfo.setMediaCount(CoderUtil.getByte(in));
                    if (surveyInfo.getMediaCount() > 0) {
                        surveyInfo.setMediaInfo(getMediaInfos(in, surveyInfo.getMediaCount()));
                    }
                    gpsAttachInfo.put("driverSurveyInfo", surveyInfo);
                } else {
                    in.readBytes(new byte[len]);
                }
                break;
            default:
                in.readBytes(new byte[len]);
                break;
        }
    }

    @Override
    public T808MsgBody getBody() {
        // Returns the object built in the constructor, which is only partly filled if decoding
        // threw.
        return gpsInfo;
    }
}
