/*
 * Decodes a fence-alarm packet body and picks the multi-fence or single-fence layout from the
 * number of readable bytes. Both layouts read the same sequence: time, satellite count, position,
 * speed, status, LBS cell data, then device, voltage, GSM signal and language. The multi-fence
 * layout adds a fence ID, and either layout may end with a mileage value.
 */
package com.zw.protocol.kks.coder.decode;

import com.zw.common.DeCoder;
import com.zw.domain.msg.kks.MultipleEnclosureAlarm;
import com.zw.domain.msg.kks.SingleEnclosureAlarm;
import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;

public class DeAlarm extends DeCoder {


    public Object decode(ByteBuf in) {
        // Exactly 39 or 35 readable bytes selects the multi-fence layout; any other length,
        // including a short or empty buffer, goes to the single-fence layout.
        if (in.readableBytes() == 39 || in.readableBytes() == 35) {
            return getMultipleEnclosureAlarm(in);
        } else {
            return getSingleEnclosureAlarm(in);
        }
    }

    /**
     * 获取单围栏报警信息
     */
    private SingleEnclosureAlarm getSingleEnclosureAlarm(ByteBuf in) {
        SingleEnclosureAlarm info = new SingleEnclosureAlarm();
        // Each field is read in sequence from the buffer's reader index, so the order of these
        // calls is the wire order.
        info.setTime(getTime_6(in));
        info.setSatelliteNumber(CoderUtil.getByte(in));
        info.setLatitude(CoderUtil.getInt(in));

        info.setLongitude(CoderUtil.getInt(in));
        info.setSpeed(CoderUtil.getByte(in));
        info.setStatus(CoderUtil.getShort(in));
        info.setLBSLen(CoderUtil.getByte(in));

        info.setMCC(CoderUtil.getShort(in));
        info.setMNC(CoderUtil.getByte(in));
        info.setLAC(CoderUtil.getShort(in));
        info.setCellID(CoderUtil.get3Bytes(in));

        info.setDevice(CoderUtil.getByte(in));
        info.setVoltage(CoderUtil.getByte(in));
        info.setGSMSignal(CoderUtil.getByte(in));

        info.setLanguage(CoderUtil.getShort(in));
        // Mileage is read only when exactly 6 bytes remain at this point. With any other count the
        // method stops and leaves the rest unread.
        if (in.readableBytes() == 6) {
            info.setMileage(CoderUtil.getInt(in));
        }
        return info;
    }

    /**
     * 获取多围栏报警信息
     */
    private MultipleEnclosureAlarm getMultipleEnclosureAlarm(ByteBuf in) {
        MultipleEnclosureAlarm info = new MultipleEnclosureAlarm();
        info.setTime(getTime_6(in));
        info.setSatelliteNumber(CoderUtil.getByte(in));
        info.setLatitude(CoderUtil.getInt(in));

        info.setLongitude(CoderUtil.getInt(in));
        info.setSpeed(CoderUtil.getByte(in));
        info.setStatus(CoderUtil.getShort(in));
        info.setLBSLen(CoderUtil.getByte(in));

        info.setMCC(CoderUtil.getShort(in));
        info.setMNC(CoderUtil.getByte(in));
        info.setLAC(CoderUtil.getShort(in));
        info.setCellID(CoderUtil.get3Bytes(in));

        info.setDevice(CoderUtil.getByte(in));
        info.setVoltage(CoderUtil.getByte(in));
        info.setGSMSignal(CoderUtil.getByte(in));

        info.setLanguage(CoderUtil.getShort(in));
        // The fence ID comes after language. It is read before the remaining-bytes check, so that
        // check counts the bytes left after it.
        info.setEnclosureID(CoderUtil.getByte(in));
        if (in.readableBytes() == 6) {
            info.setMileage(CoderUtil.getInt(in));
        }
        return info;
    }
}
