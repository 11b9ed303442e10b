/*
 * Turns a JSON server-registration request into a comma-separated text command and writes it into
 * a new Netty buffer. The "head" value comes first, with the password directly after it and no
 * separator. The "parm" fields follow in a fixed order, with three empty reserved slots, and a "$"
 * ends the command. The order of the concatenation is the wire format, so moving a field changes
 * the command the device receives.
 */
package com.zw.protocol.gv.coder.encoder;

import com.alibaba.fastjson.JSONObject;
import com.zw.protocol.service.gv.EncoderServer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * @Description: 后台服务器注册信息
 */
public class BackendServerRegisterInformationEncode implements EncoderServer {

    @Override
    public ByteBuf onEncode(JSONObject message) {
        ByteBuf buff = Unpooled.buffer();

        String head = message.getString("head");
        JSONObject json = message.getJSONObject("parm");
        String password = json.getString("password");
        String reportMode = json.getString("reportMode");
        String bufferMode = json.getString("bufferMode");
        String mainServerIP = json.getString("mainServerIP");
        String mainServerPort = json.getString("mainServerPort");
        String backupServerIP = json.getString("backupServerIP");
        String backupServerPort = json.getString("backupServerPort");
        String smsGateway = json.getString("SMSGateway");
        String heartbeatInterval = json.getString("heartbeatInterval");
        String sackEnable = json.getString("SACKEnable");
        String protocolFormat = json.getString("protocolFormat");
        String smsAckEnable = json.getString("SMSACKEnable");
        String serialNumber = json.getString("serialNumber");
        // An empty reserved value shows up as two adjacent commas, e.g. reportMode "0" followed by
        // bufferMode "1" gives "0,,1".
        String reserved = "";

        // getString returns null for a key missing from "parm", and string concatenation writes
        // that as the text "null". The field order is password, reportMode, reserved, bufferMode,
        // main IP and port, backup IP and port, SMS gateway, heartbeat interval, SACK flag,
        // protocol format, SMS ACK flag, two reserved slots, then the serial number.
        String msg = head + password + "," + reportMode + "," + reserved + "," +
                bufferMode + "," + mainServerIP + "," + mainServerPort + "," +
                backupServerIP + "," + backupServerPort + "," + smsGateway + "," +
                heartbeatInterval + "," + sackEnable + "," + protocolFormat + "," +
                smsAckEnable + "," + reserved + "," + reserved + "," + serialNumber + "$";

        // getBytes() with no argument uses the platform default charset. For ASCII-only field
        // values each character becomes exactly one byte.
        buff.writeBytes(msg.getBytes());
        return buff;
    }
}
