/*
 * Encodes a rectangle-area setting body into a new Netty buffer. It writes a setting-parameter
 * byte and an area-count byte, then one record per area: an id, a property word, four corner
 * coordinates and optional time, speed and duration fields.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t808.body.SetRectangleArea_13;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;
import com.zw.protocol.util.CoderUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.apache.commons.lang3.StringUtils;

/**
 * 设置矩形区域编码
 */
public class EnSetRectangleArea_13 extends T808EnCodeBody {

    private SetRectangleArea_13 rectangleArea;

    public EnSetRectangleArea_13(SetRectangleArea_13 rectangleArea) {
        this.rectangleArea = rectangleArea;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        body.writeByte(rectangleArea.getSetParam());
        body.writeByte(rectangleArea.getAreaSum());

        JSONObject data = null;
        JSONArray areaParams = rectangleArea.getAreaParams();
        // The loop runs getAreaSum times and reads that many entries by index, so areaParams must
        // hold at least that many objects.
        for (int i = 0; i < rectangleArea.getAreaSum().intValue(); i++) {
            data = areaParams.getJSONObject(i);
            body.writeInt(data.getIntValue("rectangleAreaId"));
            body.writeShort(data.getIntValue("rectangleAreaProperty"));
            // Each coordinate is multiplied by 10^6 and truncated to a 4-byte int, so 30.5 is sent
            // as 30500000.
            body.writeInt((int) (data.getDoubleValue("leftTopLatitude") * Math.pow(10, 6)));
            body.writeInt((int) (data.getDoubleValue("leftTopLongitude") * Math.pow(10, 6)));
            body.writeInt((int) (data.getDoubleValue("rightBottomLatitude") * Math.pow(10, 6)));
            body.writeInt((int) (data.getDoubleValue("rightBottomLongitude") * Math.pow(10, 6)));
            // The BCD start and end times are written only when both strings are non-empty, with
            // start first. If either is missing, neither is sent.
            if (StringUtils.isNotEmpty(data.getString("endTime")) && StringUtils.isNotEmpty(data.getString("startTime"))) {
                body.writeBytes(CoderUtil.stringToBcd(data.getString("startTime")));
                body.writeBytes(CoderUtil.stringToBcd(data.getString("endTime")));
            }
            // getIntValue yields 0 for an absent key, so a missing or zero speed limit leaves the
            // field out entirely.
            if (data.getIntValue("maxSpeed") != 0) {
                body.writeShort(data.getIntValue("maxSpeed"));
            }

            if (data.getIntValue("overSpeedLastTime") != 0) {
                // writeByte keeps only the low 8 bits, so durations above 255 wrap.
                body.writeByte(data.getIntValue("overSpeedLastTime"));
            }
        }
        return body;
    }
}
