/*
 * Decodes a GPS position packet into KKSGPSInfo. It converts the raw coordinates to degrees and
 * derives the direction and the T808-style status flags from the raw status word. If exactly two
 * bytes remain after the cell ID, it returns at that point. Otherwise it shifts the packet time by
 * eight hours and reads ACC, reporting mode, supplement and, optionally, mileage.
 */
package com.zw.protocol.kks.coder.decode;

import com.zw.common.DeCoder;
import com.zw.domain.device.t808.T808Status;
import com.zw.domain.msg.kks.KKSGPSInfo;
import com.zw.protocol.util.CoderUtil;
import com.zw.protocol.util.ConstantUtil;
import com.zw.protocol.util.ConverUtil;
import com.zw.protocol.util.GpsDataTranslate;
import com.zw.protocol.util.MathUtil;

import io.netty.buffer.ByteBuf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeGps extends DeCoder {

    /**
     * SimpleDateFormat is not thread-safe, and every decode call on the same DeGps object shares
     * this instance.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");

    public KKSGPSInfo decode(ByteBuf in) throws ParseException {

        KKSGPSInfo info = new KKSGPSInfo();
        info.setTime(getTime_6(in));
        info.setSatelliteNumber(CoderUtil.getByte(in));

        long latitude = CoderUtil.getInt(in);
        // raw / 18 * 10 followed by / 1000000 gives degrees, i.e. raw / 1,800,000. For example,
        // 40,500,000 gives 22,500,000 here and 22.5 degrees below.
        Double latitudeD = latitude / 18.0 * 10;
        long longitude = CoderUtil.getInt(in);
        Double longitudeD = longitude / 18.0 * 10;

        info.setOriginalLatitude(MathUtil.formatLatLonDouble(latitudeD / 1000000));
        info.setOriginalLongitude(MathUtil.formatLatLonDouble(longitudeD / 1000000));
        info.setLocationType(ConstantUtil.LOCATION_TYPE_GPS);

        // transform receives the value in millionths of a degree, truncated to long (e.g.
        // 22500000). Its result fills latitude and longitude, while the untransformed degrees stay
        // in the original fields.
        Double[] location = GpsDataTranslate.transform(latitudeD.longValue(), longitudeD.longValue());
        info.setLatitude(location[0]);
        info.setLongitude(location[1]);

        info.setSpeed(CoderUtil.getByte(in));
        info.setStatus(CoderUtil.getShort(in).longValue());
        info.setMCC(CoderUtil.getShort(in));
        info.setMNC(CoderUtil.getByte(in));
        info.setLAC(CoderUtil.getShort(in));
        info.setCellID(CoderUtil.get3Bytes(in));

        // Direction must be taken from the raw status bits before status is overwritten below with
        // the T808 form.
        info.setDirection(ConverUtil.binaryDigit(info.getStatus().intValue(), 0, 9).doubleValue());
        T808Status t808Status = new T808Status();
        // ACC is still unset here. It is filled and status rebuilt again below when the
        // extended fields exist.
        t808Status.setAcc(info.getACC());

        // Bits 10, 11 and 12 of the raw status become the T808 latitude, longitude and location
        // flags. They must be read before setStatus replaces the raw value.
        t808Status.setLatitude(ConverUtil.binaryLongWithOne(info.getStatus(), 10));
        t808Status.setLongitude(ConverUtil.binaryLongWithOne(info.getStatus(), 11));
        t808Status.setLocation(ConverUtil.binaryLongWithOne(info.getStatus(), 12));
        info.setStatus(t808Status.getStatus());
        // The upload time is the server clock at decode time, not the time sent by the device.
        info.setUploadTime(format.format(new Date()));

        // 带扩展字段时，时间加8小时并继续解析ACC、上报模式等
        if (in.readableBytes() != 2) {
            // 28800000 ms is eight hours, applied by a parse and format round-trip in
            // yyMMddHHmmss, e.g. 23:30 becomes 07:30 on the next day.
            info.setTime(format.format(new Date(format.parse(info.getTime()).getTime() + 28800000)));
        } else {
            return info;
        }

        // Once ACC has been read, the T808 status is rebuilt so that the stored status carries the
        // real ACC value.
        info.setACC(CoderUtil.getByte(in));
        t808Status.setAcc(info.getACC());
        info.setStatus(t808Status.getStatus());
        info.setReportingModel(CoderUtil.getByte(in));
        info.setSupplements(CoderUtil.getByte(in));

        // Mileage is read only when exactly 6 bytes remain. The raw integer is divided by 1000 and
        // kept to three decimals, e.g. 123456 becomes 123.456.
        if (in.readableBytes() == 6) {
            info.setMileage(MathUtil.formatDouble((CoderUtil.getInt(in).longValue() / 1000.0), 3));
        }
        return info;
    }
}
