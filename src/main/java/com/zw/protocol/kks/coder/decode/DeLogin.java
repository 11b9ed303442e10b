/*
 * Reads a login packet. The device number is taken from 8 BCD bytes with whitespace trimmed, and
 * the identification code and time zone are read only when enough bytes follow.
 */
package com.zw.protocol.kks.coder.decode;

import com.zw.common.DeCoder;
import com.zw.domain.msg.kks.KKSLogin;
import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;

public class DeLogin extends DeCoder {

    public KKSLogin decode(ByteBuf in) {
        KKSLogin login = new KKSLogin();

        login.setDeviceNumber(CoderUtil.getBCDString(in,8).trim());

        // Both optional reads depend on at least 6 readable bytes. Shorter packets leave
        // identification and time zone unset.
        if (in.readableBytes()>=6){
            // 设备识别码
            login.setIdentification(CoderUtil.getShort(in));
            // 时区
            login.setTimeZone(CoderUtil.getShort(in));
        }
        return login;
    }
}
