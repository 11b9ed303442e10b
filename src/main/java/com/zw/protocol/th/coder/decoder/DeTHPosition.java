/*
 * Decodes one TH position packet into a ThLocation by reading fields in strict wire order. The
 * order is a length byte, a 5-byte BCD IMEI, time, latitude, a reserved byte, longitude, a BCD
 * status, BCD speed and direction, a 4-byte vehicle status and three single bytes. The coordinates
 * are corrected by GpsDataTranslate, and both the corrected and the original values are stored.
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

public class DeTHPosition extends DeCoder {

    @Override
    public ThLocation decode(ByteBuf in) {
        // Used only for uploadTime, which is the server's current time, not the device time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        ThLocation thLocation = new ThLocation();
        CoderUtil.getByte(in);//数据包长度
        String imei = CoderUtil.getBCDDate(in, 5);//imei
        String gpsTime = GpsThDeviceUtil.getTHGpsDate(in);//00 - 05		6	定位时间
        double latitudeD = GpsThDeviceUtil.getTHGpsLatitude(in);//06 - 09		4	纬度
        int keep1 = CoderUtil.getByte(in);//0A		1	保留位	保留字段
        double longitudeD = GpsThDeviceUtil.getTHGpsLongitude(in);//0B - 0E	4	经度
        //坐标纠偏
        double[] resultLocation = GpsDataTranslate.transform(latitudeD, longitudeD);
        String llstatusStr = CoderUtil.getBCDDate(in, 1);//0F - 0F		1	定位状态
        // The result is discarded, but a status that is not decimal digits throws
        // NumberFormatException and aborts the decode.
        Integer.parseInt(llstatusStr);
        String speedAndDirection = CoderUtil.getBCDDate(in, 3);//10 - 12		3	速度
        // The 3 BCD bytes give 6 digits: the first three are speed in knots and the last three are
        // direction. For "045180", speed is 45 × 1.852 = 83.34 km/h and direction is 180.
        String speedKnots = speedAndDirection.substring(0, 3);
        Double speed = MathUtil.formatDouble(Double.parseDouble(speedKnots) * 1.852, 2);
        String direction = speedAndDirection.substring(speedAndDirection.length() - 3);
        // The reads below must stay in this order, because each one advances the buffer's reader
        // index.
        Long vehicleStatus = CoderUtil.getInt(in);//13 - 16		4	车辆状态
        String userAlarmFlagS = CoderUtil.getByte(in).toString();//17 - 17	1	用户自定义标志
        String keep = CoderUtil.getByte(in).toString();//18 - 18	1	保留字段
        String record = CoderUtil.getByte(in).toString();//19 - 19	1	记录仪数据
        thLocation.setDirection(Integer.parseInt(direction));
        thLocation.setTime(gpsTime);
        thLocation.setLatitude(MathUtil.formatLatLonDouble(resultLocation[0]));
        thLocation.setLongitude(MathUtil.formatLatLonDouble(resultLocation[1]));
        thLocation.setOriginalLongitude(MathUtil.formatLatLonDouble(longitudeD));
        thLocation.setOriginalLatitude(MathUtil.formatLatLonDouble(latitudeD));
        thLocation.setImei(imei);
        thLocation.setLocationType(ConstantUtil.LOCATION_TYPE_GPS);
        thLocation.setRecord(record);
        thLocation.setUploadTime(sdf.format(new Date()));
        thLocation.setSpeed(MathUtil.formatDouble(speed, 2));
        thLocation.setVehicleStatus(vehicleStatus);
        thLocation.setUserAlarmFlagS(userAlarmFlagS);
        thLocation.setKeep(keep);
        // The reserved byte read before longitude is kept as keep1; the later reserved byte is
        // stored as keep.
        thLocation.setKeep1(keep1);
        return thLocation;
    }
}
