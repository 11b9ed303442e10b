/*
 * Serializes a SetParam_11 into the parameter-setting body. The body is a count byte, then a
 * package-count byte for protocol version 2011, then each JSON item as a DWORD id, a length byte
 * and the value. protocolVersions must be set before getBuf, because the version comparison reads
 * it. The length byte written is the size of the encoded value, not the item's paramLength.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.standby.StationParam;
import com.zw.domain.msg.t808.body.SetParam_11;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;
import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.apache.commons.lang3.StringUtils;

/**
 * 0x8103 设置终端参数
 */
public class EnSetParam extends T808EnCodeBody {

    // 基站定位参数
    private static final int STATION_PARAM_ID = 0xF308;

    private final SetParam_11 param;

    public EnSetParam(SetParam_11 param) {
        this.param = param;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        body.writeByte(param.getParametersCount());
        // 2011 版多一个包参数个数
        if (protocolVersions == 2011) {
            body.writeByte(param.getPackageSum());
        }
        for (int i = 0; i < param.getParamItems().size(); i++) {
            JSONObject item = param.getParamItems().getJSONObject(i);
            int id = item.getIntValue("paramId");
            int len = item.getIntValue("paramLength");
            Object value = item.get("paramValue");
            ByteBuf v = Unpooled.buffer();
            if (id == STATION_PARAM_ID) {
                station(v, EnT808Body.as(value, StationParam.class), len);
            } else if (value instanceof Number) {
                // 数值参数按长度写 BYTE/WORD/DWORD
                long n = ((Number) value).longValue();
                // Any length other than 1 or 2 writes a 4-byte DWORD. For example, paramId 0x0001
                // with paramLength 4 and value 30 becomes 00000001 04 0000001E.
                if (len == 1) {
                    v.writeByte((int) n);
                } else if (len == 2) {
                    v.writeShort((int) n);
                } else {
                    v.writeInt((int) n);
                }
            } else {
                // Non-numeric values are written as the text bytes of their String.valueOf form.
                v.writeBytes(CoderUtil.GBKStringToBytes(String.valueOf(value), 2013));
            }
            body.writeInt(id).writeByte(v.readableBytes()).writeBytes(v);
        }
        return body;
    }

    /**
     * 定位模式、次数、上报间隔(BCD 时分秒)、定时个数、定时时刻(BCD)，不足 len 补 0
     */
    private void station(ByteBuf v, StationParam p, int len) {
        v.writeByte(p.getLocationPattern()).writeByte(p.getLocationNumber())
                .writeBytes(CoderUtil.stringToBcd(p.getRequiteTime())).writeByte(p.getLocationTimeNum());
        if (StringUtils.isNotEmpty(p.getLocationTime())) {
            v.writeBytes(CoderUtil.stringToBcd(p.getLocationTime()));
        }
        // Pads with zeros up to len; if the fields already exceed len, nothing is cut off.
        v.writeZero(Math.max(0, len - v.readableBytes()));
    }
}
