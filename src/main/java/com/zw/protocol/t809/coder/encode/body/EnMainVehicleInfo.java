/*
 * Encodes the body of an outbound T809 message about one vehicle into a Netty ByteBuf. The
 * constructor turns the incoming message body into a MainVehicleInfo through a JSON round trip.
 * toBody then writes a fixed header (a 21-byte GBK plate, one colour byte, a short data type and
 * an int data length) and hands off to setModule. setModule picks the sub-body layout by data
 * type, rebuilds the module object from JSON into the matching class and writes it field by field.
 * GPS records and file lists are written by the shared helpers setGps and writeFiles.
 */
package com.zw.protocol.t809.coder.encode.body;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.domain.msg.t809.body.module.DownLoadMsgControlAck;
import com.zw.domain.msg.t809.body.module.DownLoadMsgEndInform;
import com.zw.domain.msg.t809.body.module.DownLoadMsgProgressInform;
import com.zw.domain.msg.t809.body.module.DownLoadMsgStartUpAck;
import com.zw.domain.msg.t809.body.module.ElectronicWaybill;
import com.zw.domain.msg.t809.body.module.EnterpriseAddedAck;
import com.zw.domain.msg.t809.body.module.ExchangeVehicleReq;
import com.zw.domain.msg.t809.body.module.FileList;
import com.zw.domain.msg.t809.body.module.FileListMsg;
import com.zw.domain.msg.t809.body.module.PlayBackMsgControlAck;
import com.zw.domain.msg.t809.body.module.PlayBackMsgStartUpAck;
import com.zw.domain.msg.t809.body.module.ReCarInfo;
import com.zw.domain.msg.t809.body.module.ReGpsInfo;
import com.zw.domain.msg.t809.body.module.RealVideoEndAck;
import com.zw.domain.msg.t809.body.module.RealVideoFileListReqAck;
import com.zw.domain.msg.t809.body.module.RealVideoStartUpAck;
import com.zw.domain.msg.t809.body.module.SupervisionAck;
import com.zw.domain.msg.t809.body.module.T809DriverInfo;
import com.zw.domain.msg.t809.body.module.T809GpsInfo;
import com.zw.domain.msg.t809.body.module.TakePhotosAck;
import com.zw.domain.msg.t809.body.module.UpRegister;
import com.zw.domain.msg.t809.body.module.UpTravelAck;
import com.zw.domain.msg.t809.body.module.UpVehicleAck;
import com.zw.domain.msg.t809.body.module.UpWarn;
import com.zw.domain.msg.t809.body.module.VehicleGps;
import com.zw.handle.t809.T809Manager;
import com.zw.protocol.t809.coder.encode.T809EnCodeMsg;
import com.zw.protocol.util.CoderUtil;
import com.zw.protocol.util.ConverUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies only the body bytes; the message head and the T809Manager are passed straight to the
 * superclass constructor.
 */
public class EnMainVehicleInfo extends T809EnCodeMsg {

    private static final Logger logger = LoggerFactory.getLogger(EnMainVehicleInfo.class);
    /**
     * Built once in the constructor and read by every encoding step afterwards.
     */
    private MainVehicleInfo mainVehicleInfo;
    /**
     * Set by toBody just before setModule runs, so setModule only sees the data of the current
     * toBody call.
     */
    private Object module;
    /**
     * Source of the platform id written at the start of the registration sub-body, in place of any
     * id carried in the module.
     */
    private T809PlatformParam t809PlatformParam;

    public EnMainVehicleInfo(T809Message t809Message, T809Manager t809Manager, T809PlatformParam t809PlatformParam) {
        super(t809Message.getMsgHead(), t809Manager);
        this.t809PlatformParam = t809PlatformParam;
        // Serialising the body and parsing it back maps it onto MainVehicleInfo by property name,
        // whatever its runtime class; properties with no matching name are dropped.
        mainVehicleInfo = JSON.parseObject(JSON.toJSONString(t809Message.getMsgBody()), MainVehicleInfo.class);
        // The JSON string is built on every construction, even when debug logging is off.
        logger.debug("T809消息数据:" + JSON.toJSONString(t809Message));
    }

    @Override
    public ByteBuf toBody() {
        // An unpooled heap buffer that grows as bytes are written; it is returned to the caller of
        // toBody.
        ByteBuf byteBuf = Unpooled.buffer();
        // A null or empty plate still goes through the 21-byte encoder with an empty string, so
        // the colour byte and all later fields keep their fixed offsets.
        if (StringUtils.isNotEmpty(mainVehicleInfo.getVehicleNo())) {
            // only the part before the first '-' is sent as the plate number
            if (mainVehicleInfo.getVehicleNo().contains("-")) {
                // For example "ABC123-2" sends "ABC123"; a plate starting with '-' gives an empty
                // first part.
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo().split("-")[0], 21));
            } else {
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(mainVehicleInfo.getVehicleNo(), 21));
            }
        } else {
            byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen("", 21));
        }
        // When no colour is set, the fixed value 2 is written so the header always has its colour
        // byte.
        if (mainVehicleInfo.getVehicleColor() != null) {
            byteBuf.writeByte(mainVehicleInfo.getVehicleColor());
        } else {
            byteBuf.writeByte(2);
        }

        // The type is written as a 16-bit short, and the length is copied from the model as it is
        // rather than counted from the bytes setModule writes afterwards.
        byteBuf.writeShort(mainVehicleInfo.getDataType());
        byteBuf.writeInt(mainVehicleInfo.getDataLength());
        // Must be assigned before setModule, which reads this field instead of taking a parameter.
        module = mainVehicleInfo.getData();
        setModule(byteBuf);

        return byteBuf;
    }

    private void setModule(ByteBuf byteBuf) {
        // With no data object, the message ends right after the header.
        if (module == null) {
            return;
        }
        // Each case rebuilds the module through JSON into its own class; types without a case fall
        // to default and add nothing after the header.
        switch (mainVehicleInfo.getDataType()) {
            case 4609:
                UpRegister register = JSON.parseObject(JSONObject.toJSONString(module), UpRegister.class);
                // Five fixed-width fields follow: 11 + 11 + 20 + 7 + 12 = 61 bytes. Empty values
                // are still encoded so each later field keeps its position.
                byteBuf.writeBytes(CoderUtil.ASCIIToBytesByLen(t809PlatformParam.getPlatformId(), 11));
                if (StringUtils.isNotEmpty(register.getProducerId())) {
                    byteBuf.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getProducerId(), 11));
                } else {
                    byteBuf.writeBytes(CoderUtil.ASCIIToBytesByLen("", 11));
                }
                if (StringUtils.isNotEmpty(register.getTerminalModelType())) {
                    byteBuf.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalModelType(), 20));
                } else {
                    byteBuf.writeBytes(CoderUtil.ASCIIToBytesByLen("", 20));
                }
                if (StringUtils.isNotEmpty(register.getTerminalId())) {
                    byteBuf.writeBytes(CoderUtil.ASCIIToBytesByLen(register.getTerminalId(), 7));
                } else {
                    byteBuf.writeBytes(CoderUtil.ASCIIToBytesByLen("", 7));
                }
                if (StringUtils.isNotEmpty(register.getTerminalSimcode())) {
                    byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(register.getTerminalSimcode(), 12));
                } else {
                    byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen("", 12));
                }
                break;
            case 4610:
                // A single GPS record, written in the 36-byte layout of setGps.
                T809GpsInfo t809GpsInfo = JSON.parseObject(JSONObject.toJSONString(module), T809GpsInfo.class);
                VehicleGps gps = t809GpsInfo.getGps();
                setGps(gps, byteBuf);
                break;
            case 4611:
                ReGpsInfo gpsInfo = JSON.parseObject(JSONObject.toJSONString(module), ReGpsInfo.class);
                // The count byte comes from gnssCnt as given, not from the list size, and is
                // followed by one setGps record per list entry.
                byteBuf.writeByte(gpsInfo.getGnssCnt());
                List<VehicleGps> gpsList = gpsInfo.getGpsList();
                for (VehicleGps item : gpsList) {
                    setGps(item, byteBuf);
                }
                break;
            case 4615:
            case 4617:
                ExchangeVehicleReq exchangeVehicleReq = JSON.parseObject(JSONObject.toJSONString(module), ExchangeVehicleReq.class);
                // Start and end times are written as two 8-byte longs, 16 bytes in all.
                byteBuf.writeLong(exchangeVehicleReq.getStartTime());
                byteBuf.writeLong(exchangeVehicleReq.getEndTime());
                break;
            case 4618:
            case 4620:
                T809DriverInfo driverInfo = JSON.parseObject(JSONObject.toJSONString(module), T809DriverInfo.class);
                // Four fixed-width GBK fields, 16 + 20 + 40 + 200 = 276 bytes, shared by both
                // driver data types.
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverName(), 16));
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getDriverId(), 20));
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getLicence(), 40));
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(driverInfo.getOrgName(), 200));

                break;
            case 4619:
            case 4621:
                ElectronicWaybill waybill = JSON.parseObject(JSONObject.toJSONString(module), ElectronicWaybill.class);
                // The int length is written first and then sets how many bytes the GBK waybill
                // text is encoded to, so the two stay consistent.
                byteBuf.writeInt(waybill.getEwaybillLength());
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(waybill.getEwaybillInfo(), waybill.getEwaybillLength()));

                break;
            case 5121:
            case 5123:
                // Both types share this 5-byte layout: a 4-byte supervision id and a 1-byte
                // result.
                SupervisionAck supervisionAck = JSON.parseObject(JSONObject.toJSONString(module), SupervisionAck.class);
                byteBuf.writeInt(supervisionAck.getSupervisionId());
                byteBuf.writeByte(supervisionAck.getResult());
                break;
            case 5122:
                UpWarn upWarn = JSON.parseObject(JSONObject.toJSONString(module), UpWarn.class);
                // A 19-byte fixed part (1 + 2 + 8 + 4 + 4) comes before the content, which is
                // encoded to infoLength bytes as given by that field.
                byteBuf.writeByte(upWarn.getWarnSrc());
                byteBuf.writeShort(upWarn.getWarnType());
                byteBuf.writeLong(upWarn.getWarnTime());
                byteBuf.writeInt(upWarn.getInfoId());
                byteBuf.writeInt(upWarn.getInfoLength());
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(upWarn.getInfoContent(), upWarn.getInfoLength()));
                break;
            case 5377:
            case 5381:
                // Both types reply with just one result byte.
                UpVehicleAck upVehicleAck = JSON.parseObject(JSONObject.toJSONString(module), UpVehicleAck.class);
                byteBuf.writeByte(upVehicleAck.getResult());
                break;
            case 5378:
                TakePhotosAck photosAck = JSON.parseObject(JSONObject.toJSONString(module), TakePhotosAck.class);
                // Flag, a 36-byte GPS record, lens id, photo length, size type and image type come
                // before the raw photo bytes, whose count is taken from the array rather than from
                // photoLen.
                byteBuf.writeByte(photosAck.getPhotoRspFlag());
                setGps(photosAck.getGnssData(), byteBuf);
                byteBuf.writeByte(photosAck.getLensId());
                byteBuf.writeInt(photosAck.getPhotoLen());
                byteBuf.writeByte(photosAck.getSizeType());
                byteBuf.writeByte(photosAck.getType());
                byteBuf.writeBytes(photosAck.getPhoto());
                break;
            case 5379:
                UpVehicleAck vehicleMsgAck = JSON.parseObject(JSONObject.toJSONString(module), UpVehicleAck.class);
                // The message id is narrowed with intValue to a 4-byte int, followed by the result
                // byte.
                byteBuf.writeInt(vehicleMsgAck.getMsgID().intValue());
                byteBuf.writeByte(vehicleMsgAck.getResult());
                break;
            case 5380:
                UpTravelAck upTravelAck = JSON.parseObject(JSONObject.toJSONString(module), UpTravelAck.class);
                byteBuf.writeByte(upTravelAck.getCommandType());
                byteBuf.writeInt(upTravelAck.getTraveldataLength());
                // The travel data is copied as raw bytes after its declared length.
                byteBuf.writeBytes(upTravelAck.getTraveldataInfo());
                break;
            case 5633:
                ReCarInfo carInfo = JSON.parseObject(JSONObject.toJSONString(module), ReCarInfo.class);
                // The header's data length also sizes this field, so the vehicle text is encoded
                // to exactly the number of bytes announced in the header.
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(carInfo.getVehicle().toString(), mainVehicleInfo.getDataLength()));
                break;
            case 5634:
                EnterpriseAddedAck enterpriseAddedAck = JSON.parseObject(JSONObject.toJSONString(module), EnterpriseAddedAck.class);
                // Like the vehicle info case, the enterprise text is encoded to the header's data
                // length.
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(enterpriseAddedAck.getEnterpriseInfo().toString(), mainVehicleInfo.getDataLength()));
                break;
            case 6145:
                RealVideoStartUpAck realVideoStartUpAck = JSON.parseObject(JSONObject.toJSONString(module), RealVideoStartUpAck.class);
                byteBuf.writeByte(realVideoStartUpAck.getResult());
                // Here the result comes first, then a 32-byte IP and a 2-byte port; case 6657 uses
                // the same IP and port fields but puts the result last.
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(realVideoStartUpAck.getServerIp(), 32));
                byteBuf.writeShort(realVideoStartUpAck.getServerPort());
                break;
            case 6146:
                RealVideoEndAck realVideoEndAck = JSON.parseObject(JSONObject.toJSONString(module), RealVideoEndAck.class);
                byteBuf.writeByte(realVideoEndAck.getResult());
                break;
            case 6401:
                FileListMsg fileListMsg = JSON.parseObject(JSONObject.toJSONString(module), FileListMsg.class);
                // The file list body holds only the count and the entries from writeFiles.
                writeFiles(byteBuf, fileListMsg.getFileList());
                break;
            case 6402:
                RealVideoFileListReqAck realVideoFileListReqAck = JSON.parseObject(JSONObject.toJSONString(module), RealVideoFileListReqAck.class);
                // One result byte comes before the count and entries written by writeFiles.
                byteBuf.writeByte(realVideoFileListReqAck.getResult());
                writeFiles(byteBuf, realVideoFileListReqAck.getFileList());
                break;
            case 6657:
                PlayBackMsgStartUpAck playBackMsgStartUpAck = JSON.parseObject(JSONObject.toJSONString(module), PlayBackMsgStartUpAck.class);
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(playBackMsgStartUpAck.getServerIp(), 32));
                byteBuf.writeShort(playBackMsgStartUpAck.getServerPort());
                byteBuf.writeByte(playBackMsgStartUpAck.getResult());
                break;
            case 6658:
                PlayBackMsgControlAck playBackMsgControlAck = JSON.parseObject(JSONObject.toJSONString(module), PlayBackMsgControlAck.class);
                byteBuf.writeByte(playBackMsgControlAck.getResult());

                break;
            case 6913:
                DownLoadMsgStartUpAck downLoadMsgStartUpAck = JSON.parseObject(JSONObject.toJSONString(module), DownLoadMsgStartUpAck.class);
                byteBuf.writeByte(downLoadMsgStartUpAck.getResult());
                // The result is written before the session id; case 6917 reads the same fields in
                // the opposite order.
                byteBuf.writeShort(downLoadMsgStartUpAck.getSessionId());
                break;
            case 6914:
                DownLoadMsgEndInform downLoadMsgEndInform = JSON.parseObject(JSONObject.toJSONString(module), DownLoadMsgEndInform.class);
                byteBuf.writeByte(downLoadMsgEndInform.getResult());
                byteBuf.writeShort(downLoadMsgEndInform.getSessionId());
                // Fixed layout of 1 + 2 + 32 + 2 + 49 + 22 + 200 = 308 bytes: result, session, IP,
                // port, user name, password and file path.
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getServerIp(), 32));
                byteBuf.writeShort(downLoadMsgEndInform.getTcpPort());
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getUserName(), 49));
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getPassword(), 22));
                byteBuf.writeBytes(CoderUtil.GBKStringToBytesByLen(downLoadMsgEndInform.getFilePath(), 200));
                break;
            case 6915:
                DownLoadMsgControlAck downLoadMsgControlAck = JSON.parseObject(JSONObject.toJSONString(module), DownLoadMsgControlAck.class);
                byteBuf.writeByte(downLoadMsgControlAck.getResult());
                break;
            case 6916:
                DownLoadMsgProgressInform downLoadMsgProgressInform = JSON.parseObject(JSONObject.toJSONString(module), DownLoadMsgProgressInform.class);
                // A 2-byte session id followed by a 1-byte percent value.
                byteBuf.writeShort(downLoadMsgProgressInform.getSessionId());
                byteBuf.writeByte(downLoadMsgProgressInform.getPercent());
                break;
            case 6917:
                // Reuses DownLoadMsgControlAck, but here the session id is written before the
                // result.
                DownLoadMsgControlAck controlAckWithSession = JSON.parseObject(JSONObject.toJSONString(module), DownLoadMsgControlAck.class);
                byteBuf.writeShort(controlAckWithSession.getSessionId());
                byteBuf.writeByte(controlAckWithSession.getResult());
                break;
            default:
                break;
        }
    }

    /**
     * Writes a 4-byte count and then one 32-byte record per file (1 + 8 + 8 + 8 + 1 + 1 + 1 + 4).
     * For example, two files give 4 + 64 = 68 bytes.
     */
    private void writeFiles(ByteBuf byteBuf, List<FileList> fileList) {
        // A null or empty list still writes a count of 0, so the reader always finds the count
        // field.
        if (fileList == null || fileList.isEmpty()) {
            byteBuf.writeInt(0);
            return;
        }
        byteBuf.writeInt(fileList.size());
        for (FileList f : fileList) {
            byteBuf.writeByte(f.getChannelId());
            byteBuf.writeLong(f.getStartTine());
            byteBuf.writeLong(f.getEndTine());
            byteBuf.writeLong(f.getAlarmType());
            byteBuf.writeByte(f.getAvitemType());
            byteBuf.writeByte(f.getStreamType());
            byteBuf.writeByte(f.getMemType());
            byteBuf.writeInt(f.getFileSize());
        }
    }

    /**
     * Writes one 36-byte position record with the day before the month, a 2-byte year, 4-byte
     * longitude and latitude, and the vec3, state and alarm fields as 4 bytes each.
     */
    private void setGps(VehicleGps vehicleGps, ByteBuf byteBuf) {
        byteBuf.writeByte(vehicleGps.getExcrypt());
        byteBuf.writeByte(vehicleGps.getDay());
        byteBuf.writeByte(vehicleGps.getMonth());
        byteBuf.writeShort(vehicleGps.getYear());
        byteBuf.writeByte(vehicleGps.getHour());
        byteBuf.writeByte(vehicleGps.getMinute());
        byteBuf.writeByte(vehicleGps.getSecond());
        byteBuf.writeInt(vehicleGps.getLon());
        byteBuf.writeInt(vehicleGps.getLat());
        byteBuf.writeShort(vehicleGps.getVec1());
        byteBuf.writeShort(vehicleGps.getVec2());
        // vec3 is turned into a hex string and passed to ConverUtil.getBytesToByteBuf with width
        // 4. writeBytes copies the temporary buffer's readable bytes, and release then frees that
        // temporary buffer.
        ByteBuf vec3 = ConverUtil.getBytesToByteBuf(Long.toHexString(vehicleGps.getVec3()), 4);
        byteBuf.writeBytes(vec3);
        vec3.release();
        byteBuf.writeShort(vehicleGps.getDirection());
        byteBuf.writeShort(vehicleGps.getAltitude());
        // State and alarm go through the same hex-string conversion and release as vec3, each
        // adding 4 bytes.
        ByteBuf state = ConverUtil.getBytesToByteBuf(Long.toHexString(vehicleGps.getState()), 4);
        byteBuf.writeBytes(state);
        state.release();
        ByteBuf alarm = ConverUtil.getBytesToByteBuf(Long.toHexString(vehicleGps.getAlarm()), 4);
        byteBuf.writeBytes(alarm);
        alarm.release();
    }
}
