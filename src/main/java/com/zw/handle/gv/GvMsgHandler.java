/*
 * Handles decoded JSON reports from Gv devices. The first report on a channel registers a
 * ProtocolDevice that uses its uniqueID as id, number and identification. Heartbeat reports are
 * answered on the same channel, and every report is pushed to all web clients.
 */
package com.zw.handle.gv;

import com.alibaba.fastjson.JSONObject;
import com.zw.domain.device.other.ProtocolDevice;
import com.zw.domain.msg.Message;
import com.zw.handle.DeviceManager;
import com.zw.handle.WebClientManager;
import com.zw.protocol.gv.coder.encoder.HeartbeatInformationSACK;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 移位上行报文处理: 按 uniqueID 绑定设备, 应答心跳, 推送 Web
 */
@Component
public class GvMsgHandler {

    private static final Logger LOG = LoggerFactory.getLogger(GvMsgHandler.class);

    @Autowired
    private DeviceManager deviceManager;

    public void handle(ChannelHandlerContext ctx, Object msg) {
        JSONObject json = (JSONObject) msg;
        // msg must be a JSONObject with a parm object that holds uniqueID; otherwise the cast or
        // the lookup throws.
        String uniqueID = json.getJSONObject("parm").getString("uniqueID");
        // Binding happens only once per channel. A later report with a different uniqueID keeps
        // the first binding, yet is still pushed under its own uniqueID.
        if (deviceManager.getDeviceByChannel(ctx.channel()) == null) {
            ProtocolDevice device = new ProtocolDevice();
            device.setDeviceId(uniqueID);
            device.setDeviceNumber(uniqueID);
            device.setIdentification(uniqueID);
            deviceManager.addDevice(ctx.channel(), device);
            LOG.info("移位设备上线:" + uniqueID);
        }
        if ("+ACK:GTHBD".equals(json.getString("head"))) {
            ctx.writeAndFlush(new HeartbeatInformationSACK().onBuild(json));
        }
        JSONObject desc = new JSONObject();
        desc.put("type", "gv");
        desc.put("msgID", json.get("msgID"));
        desc.put("deviceId", uniqueID);
        desc.put("deviceNumber", uniqueID);
        desc.put("sysTime", System.currentTimeMillis());
        WebClientManager.sendMsgToAll(new Message(desc, json));
    }
}
