/*
 * Reads a heartbeat body in a fixed order: device status, voltage and signal through getByte, then
 * language through getShort. Any bytes after these are left unread.
 */
package com.zw.protocol.kks.coder.decode;

import com.zw.common.DeCoder;
import com.zw.domain.msg.kks.KKSHeart;
import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;

public class DeHeart extends DeCoder {

    public KKSHeart decode(ByteBuf in) {
        KKSHeart heart = new KKSHeart();
        heart.setDeviceStatus(CoderUtil.getByte(in));
        heart.setVoltage(CoderUtil.getByte(in));

        heart.setSignal(CoderUtil.getByte(in));
        heart.setLanguage(CoderUtil.getShort(in));
        return heart;
    }
}
