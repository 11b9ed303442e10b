/*
 * Builds outgoing JT/T 808 and 809 messages and the Message envelopes pushed to Web and ZMQ. Every
 * envelope starts with a desc JSON from desc(type), stamped with type and build time, and carries
 * the message body or location info as data. The 808 and location envelopes share the same head
 * and device keys; they differ only in type and in where the device fields come from.
 */
package com.zw.protocol.util;

import com.alibaba.fastjson.JSONObject;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.LocationStromInfo;
import com.zw.domain.msg.Message;
import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.T808MsgBody;
import com.zw.domain.msg.t808.T808MsgHead;
import com.zw.domain.msg.t809.T809Message;
import com.zw.domain.msg.t809.T809MsgBody;
import com.zw.domain.msg.t809.T809MsgHead;
import com.zw.handle.t809.T809Manager;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 组装下发的 808/809 消息，以及推送给 Web、ZMQ 的 Message
 */
@Component
public class MsgUtil {

    /**
     * Injected lazily, so the T809Manager bean is resolved only when getT809StatusMsg first runs.
     */
    @Lazy
    @Autowired
    private T809Manager t809Manager;

    /** 808 消息推送 Web：desc 为消息头与终端信息，data 为消息体 */
    public Message getMsg(T808Message msg, T808Device device) {
        // msgID, msgSN and mobile come from the received head, while the device fields come from
        // the bound device record.
        JSONObject desc = t808Desc(msg.getMsgHead(), device);
        return new Message(desc, msg.getMsgBody());
    }

    /** 809 消息推送 Web */
    public Message getMsg(T809Message msg) {
        // 809 envelopes identify the link by centre ID and server IP instead of terminal fields.
        JSONObject desc = desc("t809");
        desc.put("msgID", msg.getMsgHead().getMsgID());
        desc.put("centerId", msg.getMsgHead().getMsgGNSSCenterId());
        desc.put("serverIp", msg.getMsgHead().getServerIp());
        return new Message(desc, msg.getMsgBody());
    }

    /** 下发给终端的 808 消息：终端 SIM 卡号与下一个流水号 */
    public T808Message getT808Message(int msgId, T808MsgBody body, T808Device device) {
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(msgId);
        // The serial is whatever the device object returns; this method does not advance it.
        head.setMsgSN(device.getMsgSn());
        head.setMobile(device.getSimcardNumber());
        T808Message message = new T808Message();
        message.setMsgHead(head);
        message.setMsgBody(body);
        return message;
    }

    /** 809 消息：centerId 为空时由发送方按平台填写 */
    public T809Message getT809Message(Integer msgId, Integer centerId, T809MsgBody body) {
        T809MsgHead head = new T809MsgHead();
        head.setMsgID(msgId);
        // A null centerId is stored as it is.
        head.setMsgGNSSCenterId(centerId);
        T809Message message = new T809Message();
        message.setMsgHead(head);
        message.setMsgBody(body);
        return message;
    }

    /** 809 平台连接状态统计推送 Web */
    public Message getT809StatusMsg() {
        return new Message(desc("t809Status"), t809Manager.getT809DataCount());
    }

    /** 位置信息推送 Web / 缓存 Redis */
    public Message getLocationToWebMsg(LocationStromInfo info, T808MsgHead head) {
        // The argument order here is info then head, but getZMQLocationMessage takes head then
        // info.
        return locationMsg("location", info, head);
    }

    /** 位置信息推送 ZMQ 入库 */
    public Message getZMQLocationMessage(T808MsgHead head, LocationStromInfo info) {
        // Builds the same desc as the Web variant; only the type "locationStore" tells the two
        // copies apart.
        return locationMsg("locationStore", info, head);
    }

    /** 通道远端 IP */
    public static String getIpByChannel(Channel channel) {
        SocketAddress address = channel.remoteAddress();
        if (address instanceof InetSocketAddress) {
            // Gives the numeric host address without the port; any other address type falls back
            // to its string form, which is "null" when there is no address.
            return ((InetSocketAddress) address).getAddress().getHostAddress();
        }
        return String.valueOf(address);
    }

    private Message locationMsg(String type, LocationStromInfo info, T808MsgHead head) {
        JSONObject desc = desc(type);
        desc.put("msgID", head.getMsgID());
        desc.put("msgSN", head.getMsgSN());
        desc.put("mobile", head.getMobile());
        desc.put("deviceId", info.getDeviceId());
        desc.put("deviceNumber", info.getDeviceNumber());
        desc.put("monitorId", info.getMonitorId());
        desc.put("monitorName", info.getMonitorName());
        desc.put("plateColor", info.getPlateColor());
        desc.put("monitorType", info.getMonitorType());
        return new Message(desc, info);
    }

    private JSONObject t808Desc(T808MsgHead head, T808Device device) {
        JSONObject desc = desc("t808");
        desc.put("msgID", head.getMsgID());
        desc.put("msgSN", head.getMsgSN());
        desc.put("mobile", head.getMobile());
        desc.put("deviceId", device.getDeviceId());
        desc.put("deviceNumber", device.getDeviceNumber());
        // monitorId is null when the device has no monitor info; the other monitor fields are read
        // from the device itself.
        desc.put("monitorId", device.getMonitorInfo() == null ? null : device.getMonitorInfo().getMonitorId());
        desc.put("monitorName", device.getMonitorName());
        desc.put("plateColor", device.getPlateColor());
        desc.put("monitorType", device.getMonitorType());
        return desc;
    }

    private JSONObject desc(String type) {
        JSONObject desc = new JSONObject();
        desc.put("type", type);
        // sysTime is the time the envelope is built, not the terminal's own timestamp.
        desc.put("sysTime", System.currentTimeMillis());
        return desc;
    }
}
