/*
 * Decodes a TH device login into a ThLogin. It lets GpsThDeviceUtil split the packet into the stb
 * array, then copies the first 13 entries by position into the result. If fewer than 13 are
 * present, it returns null.
 */
package com.zw.protocol.th.coder.decoder;

import com.zw.common.DeCoder;
import com.zw.domain.msg.th.body.ThLogin;
import com.zw.protocol.th.coder.util.GpsThDeviceUtil;

import io.netty.buffer.ByteBuf;

public class DeVDevice extends DeCoder {

    /**
     * This instance is reused across decode calls; each parse replaces stb, so the fields are read
     * right after parse within the same call.
     */
    GpsThDeviceUtil gpsThDeviceUtil = new GpsThDeviceUtil();

    @Override
    public ThLogin decode(ByteBuf in) {
        ThLogin device = new ThLogin();
        gpsThDeviceUtil.parse(in);
        // 需要13个字段
        if (gpsThDeviceUtil.stb.length < 13)
            return null;

        // The entries are mapped purely by index, 0 through 12; adding or reordering a field on
        // the wire shifts every later setter.
        device.setOem(gpsThDeviceUtil.stb[0]);
        device.setImei(gpsThDeviceUtil.stb[1]);
        device.setV1(gpsThDeviceUtil.stb[2]);
        device.setGtm(gpsThDeviceUtil.stb[3]);
        device.setS(gpsThDeviceUtil.stb[4]);
        device.setLatitude(gpsThDeviceUtil.stb[5]);
        device.setD(gpsThDeviceUtil.stb[6]);
        device.setLongitude(gpsThDeviceUtil.stb[7]);
        device.setG(gpsThDeviceUtil.stb[8]);
        device.setSpeed(gpsThDeviceUtil.stb[9]);
        device.setDirection(gpsThDeviceUtil.stb[10]);
        device.setDate(gpsThDeviceUtil.stb[11]);
        device.setVehicle_status(gpsThDeviceUtil.stb[12]);
        return device;
    }
}
