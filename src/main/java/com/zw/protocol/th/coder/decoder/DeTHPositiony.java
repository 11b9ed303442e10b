/*
 * Decodes a TH position packet into a ThLocation, for the layout that has extra header fields.
 * After the length byte, it reads and discards the protocol version, packet sequence and message
 * type. It then reads time, latitude, a reserved byte, longitude, status, speed and direction,
 * vehicle status and three single bytes. No IMEI is set. Coordinates are corrected by
 * GpsDataTranslate, with the originals kept.
 */
package com.zw.protocol.th.coder.decoder;

import com.zw.common.DeCoder;
import com.zw.domain.msg.th.body.ThLocation;
import com.zw.protocol.th.coder.util.GpsThDeviceUtil;
import com.zw.protocol.util.CoderUtil;
import com.zw.protocol.util.ConstantUtil;
import com.zw.protocol.util.GpsDataTranslate;
import com.zw.protocol.util.MathUtil;

import io.netty.buffer.ByteBuf;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeTHPositiony extends DeCoder {

    @Override
    public ThLocation decode(ByteBuf in) {
        ThLocation thLocation = new ThLocation();
        CoderUtil.getByte(in);//数据包长度
        // These values are unused, but they must still be read so that the following fields start
        // at the right offset.
        CoderUtil.getShort(in);//协议版本号
        CoderUtil.getShort(in);//数据包序号
        CoderUtil.getByte(in);//信息类型
        String gpsTime = GpsThDeviceUtil.getTHGpsDate(in);//定位时间
        Double latitudeD = GpsThDeviceUtil.getTHGpsLatitude(in);//纬度
        CoderUtil.getByte(in);//保留字段
        Double longitude = GpsThDeviceUtil.getTHGpsLongitude(in);//经度

        //坐标纠偏
        double[] resultLocation = GpsDataTranslate.transform(latitudeD, longitude);
        String llstatusStr = CoderUtil.getBCDDate(in, 1);
        // The value is discarded; the parse only rejects a status that is not decimal digits, by
        // throwing.
        Integer.parseInt(llstatusStr);
        String speedAndDirection = CoderUtil.getBCDDate(in, 3);
        String speedKnots = speedAndDirection.substring(0, 3);
        // Unlike the other position decoders, speed is not rounded here; it is rounded to two
        // decimals only when stored. For example, 30 knots gives 55.56.
        Double speed = Double.parseDouble(speedKnots) * 1.852;
        // The direction is the last three of the six BCD digits and must be numeric for the
        // parseInt below.
        String direction = speedAndDirection.substring(speedAndDirection.length() - 3);
        Long vehicleStatus = CoderUtil.getInt(in);
        String userAlarmFlagS = CoderUtil.getByte(in).toString();
        String keep = CoderUtil.getByte(in).toString();
        String record = CoderUtil.getByte(in).toString();
        // The format is used only for uploadTime, which is the server clock at decode time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        thLocation.setDirection(Integer.parseInt(direction));
        thLocation.setTime(gpsTime);
        thLocation.setLatitude(MathUtil.formatLatLonDouble(resultLocation[0]));
        thLocation.setLongitude(MathUtil.formatLatLonDouble(resultLocation[1]));
        thLocation.setOriginalLatitude(MathUtil.formatLatLonDouble(latitudeD));
        thLocation.setOriginalLongitude(MathUtil.formatLatLonDouble(longitude));
        thLocation.setRecord(record);
        thLocation.setUploadTime(sdf.format(new Date()));
        thLocation.setSpeed(MathUtil.formatDouble(speed, 2));
        thLocation.setLocationType(ConstantUtil.LOCATION_TYPE_GPS);
        thLocation.setVehicleStatus(vehicleStatus);
        thLocation.setUserAlarmFlagS(userAlarmFlagS);
        thLocation.setKeep(keep);
        return thLocation;
    }
}
