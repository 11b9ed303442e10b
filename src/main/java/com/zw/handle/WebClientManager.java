/*
 * Connects the gateway to web clients through newline-separated JSON. Every outgoing message is
 * turned into one line and written to all clients in the shared static group. Each incoming line
 * is a command. A command with a t809 key changes upper-platform settings through T809Manager and
 * ExchangeManager. Any other command goes to the device found by deviceId: T808 devices get an
 * encoded T808 message, and devices whose pipeline has a GvDecoder get the JSON body written as
 * is. The static senders let handlers without a reference to this bean push to the web.
 */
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
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.domain.msg.t809.T809ThirdPlatFormSubscribe;
import com.zw.domain.msg.t809.body.ExchangeManagerInfo;
import com.zw.domain.msg.t809.body.MainVehicleInfo;
import com.zw.handle.t809.ExchangeManager;
import com.zw.handle.t809.T809Manager;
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
 * 客户端发来的一行 JSON {deviceId, msgId, body} 为下发给该终端的指令, {t809, body} 为上级平台设置
 */
@Component
@ChannelHandler.Sharable
public class WebClientManager extends SimpleChannelInboundHandler<String> {
    private static final Logger log = LoggerFactory.getLogger(WebClientManager.class);
    /**
     * The group is static so the static senders reach every client. A DefaultChannelGroup drops
     * channels when they close, so nothing removes them on disconnect.
     */
    private static final ChannelGroup CLIENTS = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    @Autowired
    private DeviceManager deviceManager;
    @Autowired
    private MsgUtil msgUtil;
    @Autowired
    private T809Manager t809Manager;
    @Autowired
    private ExchangeManager exchangeManager;

    public static void sendMsgToAll(Message message) {
        // The trailing newline separates one message from the next in the stream.
        CLIENTS.writeAndFlush(JSON.toJSONString(message) + "\n");
    }

    public static void sendCheckT809MsgToWeb(Message message) {
        sendMsgToAll(message);
    }

    /** 在线未定位状态推送 */
    public static void sendStatusMsgToWeb(JSONObject lastInfo, String deviceId) {
        // The wrapper carries type status, the deviceId and the current time, as built by desc.
        sendMsgToAll(new Message(desc("status", deviceId), lastInfo));
    }

    /** 终端应答推送 */
    public void sendAckMsgToWeb(String deviceId, Integer msgId, Message message) {
        sendMsgToAll(message);
    }

    /** 位置推送，isSendWeb 为 false 时不推送 */
    public void sendLocationToWeb(String deviceId, LocationInfo info, T808MsgHead head, boolean isSendWeb) {
        if (isSendWeb) {
            // The description also carries the head's msgID, msgSN and mobile.
            JSONObject desc = desc("location", deviceId);
            desc.put("msgID", head.getMsgID());
            desc.put("msgSN", head.getMsgSN());
            desc.put("mobile", head.getMobile());
            sendMsgToAll(new Message(desc, info));
        }
    }

    /** 报警集合：未配置报警推送设置，所有报警都推送 */
    public JSONObject checkPushWebAlarmType(String deviceId, Set<String> alarms) {
        // All three fields get the same comma-joined string. For example, alarms {a, b} give a,b
        // for alarmSet, pushAlarmSet and allPushAlarmSet; an empty set gives an empty string.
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
        // sysTime is the wall-clock time in milliseconds at the moment the message is built.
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
            // Any failure in parsing, lookup or sending is caught and logged below, so a bad line
            // only produces a log entry.
            JSONObject cmd = JSON.parseObject(line);
            if (cmd.containsKey("t809")) {
                t809(cmd.getString("t809"), cmd.getJSONObject("body"));
                return;
            }
            Device device = deviceManager.getDeviceByDeviceId(cmd.getString("deviceId"));
            JSONObject body = cmd.getJSONObject("body");
            if (device instanceof T808Device) {
                T808Device t808 = (T808Device) device;
                // Integer.decode accepts decimal or hex, so msgId 0x8300 and 33536 select the same
                // message.
                int msgId = Integer.decode(cmd.getString("msgId"));
                // A missing body is passed as null; otherwise the JSON is wrapped so that it
                // serializes back as the same JSON.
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

    /** 一行 {"t809":<call>,"body":{..}}：运行中增删上级平台、订阅，申请(0x1207)/取消(0x1209)交换指定车辆定位信息 */
    private void t809(String call, JSONObject body) throws Exception {
        // ip and centerId are read up front because most calls use them to pick the platform;
        // every call needs a body.
        String ip = body.getString("ip");
        Integer centerId = body.getInteger("centerId");
        switch (call) {
            case "addPlatform":
                T809PlatformParam param = body.toJavaObject(T809PlatformParam.class);
                t809Manager.putT809PlatformParam(param);
                // A client link is started only when serverStatus and mainClient both equal 1; a
                // null value counts as not 1.
                if (Integer.valueOf(1).equals(param.getServerStatus()) && Integer.valueOf(1).equals(param.getMainClient())) {
                    t809Manager.startT809Client(ip, param.getPort(), param.getId(), centerId);
                }
                break;
            case "removePlatform":
                t809Manager.closeMain(ip, centerId);
                t809Manager.removeT809PlatformParam(ip, centerId);
                break;
            case "subscribe":
                t809Manager.subscribe(body.toJavaObject(T809ThirdPlatFormSubscribe.class));
                break;
            case "removeSubscribe":
                t809Manager.removeSubscribe(body.toJavaObject(T809ThirdPlatFormSubscribe.class));
                break;
            case "exchange":
                // 子业务数据为起止时间 (startTime, endTime, UTC 秒)
                MainVehicleInfo info = body.toJavaObject(MainVehicleInfo.class);
                // 16 bytes hold the start and end times carried in the body.
                info.setDataLength(16);
                info.setData(body);
                // The request goes out as a 0x1200 message to the platform chosen by ip and
                // centerId, before the local record is changed.
                t809Manager.sendToMainByServerIp(msgUtil.getT809Message(0x1200, centerId, info), ip, centerId);
                // The key joins plate and color with a hyphen; for example, plate A123 with color
                // 2 gives A123-2, the key ExchangeManager keeps requests under.
                String key = info.getVehicleNo() + "-" + info.getVehicleColor();
                if (info.getDataType() == 0x1207) {
                    // 主链路断开重连后补发, 结束时间以毫秒与当前时间比较
                    ExchangeManagerInfo exchange = new ExchangeManagerInfo();
                    exchange.setInfo(info);
                    // endTime arrives in seconds and is stored in milliseconds, so 60 becomes
                    // 60000.
                    exchange.setEndTime(body.getLongValue("endTime") * 1000);
                    exchangeManager.getInfoMap().put(key, exchange);
                } else {
                    // Any data type other than 0x1207, such as a 0x1209 cancel, drops the stored
                    // request for that vehicle.
                    exchangeManager.removeExchangeInfo(key);
                }
                break;
            default:
                log.warn("Web下发809指令未知:{}", call);
                break;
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
