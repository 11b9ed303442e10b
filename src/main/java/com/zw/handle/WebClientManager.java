package com.zw.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.device.Device;
import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.LocationInfo;
import com.zw.domain.msg.Message;
import com.zw.domain.msg.t808.T808MsgBody;
import com.zw.domain.msg.t808.T808MsgHead;
import com.zw.protocol.gv.factory.GvDecoder;
import com.zw.protocol.util.MsgUtil;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Web 平台连接：每条消息以一行 JSON 推送给所有连接的客户端；
 * 客户端发来的一行 JSON {deviceId, msgId, body} 为下发给该终端的指令
 */
@Component
@ChannelHandler.Sharable
public class WebClientManager extends SimpleChannelInboundHandler<String> {
    private static final Logger log = LoggerFactory.getLogger(WebClientManager.class);
    private static final ChannelGroup CLIENTS = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    @Autowired
    private DeviceManager deviceManager;
    @Autowired
    private MsgUtil msgUtil;

    public static void sendMsgToAll(Message message) {
        CLIENTS.writeAndFlush(JSON.toJSONString(message) + "\n");
    }

    public static void sendCheckT809MsgToWeb(Message message) {
        sendMsgToAll(message);
    }

    /** 在线未定位状态推送 */
    public static void sendStatusMsgToWeb(JSONObject lastInfo, String deviceId) {
        sendMsgToAll(new Message(desc("status", deviceId), lastInfo));
    }

    /** 终端应答推送 */
    public void sendAckMsgToWeb(String deviceId, Integer msgId, Message message) {
        sendMsgToAll(message);
    }

    /** 位置推送，isSendWeb 为 false 时不推送 */
    public void sendLocationToWeb(String deviceId, LocationInfo info, T808MsgHead head, boolean isSendWeb) {
        if (isSendWeb) {
            JSONObject desc = desc("location", deviceId);
            desc.put("msgID", head.getMsgID());
            desc.put("msgSN", head.getMsgSN());
            desc.put("mobile", head.getMobile());
            sendMsgToAll(new Message(desc, info));
        }
    }

    /** 报警集合：未配置报警推送设置，所有报警都推送 */
    public JSONObject checkPushWebAlarmType(String deviceId, Set<String> alarms) {
        String joined = String.join(",", alarms);
        JSONObject json = new JSONObject();
        json.put("alarmSet", joined);
        json.put("pushAlarmSet", joined);
        json.put("allPushAlarmSet", joined);
        return json;
    }

    private static JSONObject desc(String type, String deviceId) {
        JSONObject desc = new JSONObject();
        desc.put("type", type);
        desc.put("deviceId", deviceId);
        desc.put("sysTime", System.currentTimeMillis());
        return desc;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        CLIENTS.add(ctx.channel());
        log.info("Web客户端连接:{}", ctx.channel().remoteAddress());
    }

    /** 一行指令 {"deviceId":..,"msgId":..,"body":{..}}：T808 终端按消息ID编码下发，移位终端下发 body 指令 */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String line) {
        try {
            JSONObject cmd = JSON.parseObject(line);
            Device device = deviceManager.getDeviceByDeviceId(cmd.getString("deviceId"));
            JSONObject body = cmd.getJSONObject("body");
            if (device instanceof T808Device) {
                T808Device t808 = (T808Device) device;
                int msgId = Integer.decode(cmd.getString("msgId"));
                t808.sendMsg(msgUtil.getT808Message(msgId, body == null ? null : new JsonBody(body), t808));
            } else if (device != null && device.getChannel().pipeline().get(GvDecoder.class) != null) {
                device.getChannel().writeAndFlush(body);
            } else {
                log.warn("Web下发指令终端不在线:{}", line);
            }
        } catch (Exception e) {
            log.error("Web下发指令异常:" + line, e);
        }
    }

    /** 网页下发的消息体，序列化为原 JSON，由编码器转成对应类型 */
    private static class JsonBody extends T808MsgBody implements JSONAware {
        private final JSONObject json;

        JsonBody(JSONObject json) {
            this.json = json;
        }

        @Override
        public String toJSONString() {
            return json.toJSONString();
        }
    }
}
