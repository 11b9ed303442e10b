/*
 * Serializes a bearer (APN) setting command into a new unpooled buffer. It starts with the head
 * and the password, then lists the primary and backup APN name, user and password, one empty
 * reserved slot and the serial number. The fields are comma-separated, a "$" ends the command, and
 * the text is written as default-charset bytes.
 */
package com.zw.protocol.gv.coder.encoder;

import com.alibaba.fastjson.JSONObject;
import com.zw.protocol.service.gv.EncoderServer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * @Description: 通道信息设置
 */
public class BearerSettingInformationEncode implements EncoderServer {

    @Override
    public ByteBuf onEncode(JSONObject message) {
        ByteBuf buff = Unpooled.buffer();

        String head = message.getString("head");
        JSONObject json = message.getJSONObject("parm");
        String password = json.getString("password");
        String apn = json.getString("APN");
        String apnUserName = json.getString("APNUserName");
        String apnPassword = json.getString("APNPassword");
        String backupAPN = json.getString("backupAPN");
        String backupAPNUserName = json.getString("backupAPNUserName");
        String backupAPNPassword = json.getString("backupAPNPassword");
        // Because the reserved value is empty, ",," appears between backupAPNPassword and
        // serialNumber.
        String reserved = "";
        String serialNumber = json.getString("serialNumber");

        // StringBuilder.append writes a null String as "null", so a field missing from "parm"
        // appears literally in the command text.
        StringBuilder msg = new StringBuilder();
        msg.append(head).append(password).append(",").append(apn).append(",");
        msg.append(apnUserName).append(",").append(apnPassword).append(",").append(backupAPN).append(",");
        msg.append(backupAPNUserName).append(",").append(backupAPNPassword).append(",").append(reserved).append(",");
        msg.append(serialNumber).append("$");
        buff.writeBytes(msg.toString().getBytes());
        return buff;
    }
}
