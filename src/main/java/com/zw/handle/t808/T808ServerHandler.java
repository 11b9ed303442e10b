/*
 * Handles decoded terminal messages by message ID. Registration (0x0100) and authentication
 * (0x0102) go through RegisterManager. Authentication binds the channel to its device in
 * DeviceManager. Every later message is handled with the device found for that channel, or with
 * null if the channel never authenticated. Location, general and multimedia messages go to
 * T808MessageUtil, and all other IDs get a common reply whose result depends on whether a device
 * is known.
 */
package com.zw.handle.t808;

import com.zw.domain.device.t808.T808Device;
import com.zw.domain.msg.t808.T808Message;
import com.zw.domain.msg.t808.T808MsgHead;
import com.zw.domain.msg.t808.body.Authentication;
import com.zw.domain.msg.t808.body.RegisterAck;
import com.zw.handle.DeviceManager;
import com.zw.handle.RegisterManager;
import com.zw.protocol.util.T808MessageUtil;
import com.zw.protocol.util.T809MessageUtil;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** 终端上行消息处理 */
@Component
public class T808ServerHandler {
    private static final Logger log = LoggerFactory.getLogger(T808ServerHandler.class);

    @Autowired
    private DeviceManager deviceManager;
    @Autowired
    private RegisterManager registerManager;
    @Autowired
    private T808MessageUtil t808MessageUtil;
    @Autowired
    private T809MessageUtil t809MessageUtil;

    public void handle(ChannelHandlerContext ctx, T808Message msg) throws Exception {
        switch (msg.getMsgHead().getMsgID()) {
            case 0x0100:
                register(ctx, msg.getMsgHead());
                break;
            case 0x0102:
                authenticate(ctx, msg);
                break;
            default:
                // The cast expects the channel's device to be a T808Device; a channel with no
                // device gives null.
                dispatch(ctx, msg, (T808Device) deviceManager.getDeviceByChannel(ctx.channel()));
        }
    }

    /** 注册、鉴权以外的消息；未鉴权的通道上，心跳等回应答失败 */
    public void dispatch(ChannelHandlerContext ctx, T808Message msg, T808Device device) throws Exception {
        T808MsgHead head = msg.getMsgHead();
        switch (head.getMsgID()) {
            case 0x0200:
            case 0x0201:
            case 0x0704:
                t808MessageUtil.t808LocationHandle(msg, device, ctx);
                break;
            case 0x0001:
            case 0x0700:
            case 0x0701:
            case 0x0702:
            case 0x1003:
            case 0x1205:
            case 0x1206:
                t808MessageUtil.generalHandle(msg, device, false, ctx);
                break;
            case 0x0801:
                t808MessageUtil.multimediaAck(device, msg);
                break;
            default:
                // 心跳等：通用应答
                if (device != null) {
                    t808MessageUtil.common(device, head, 0);
                } else {
                    t808MessageUtil.common(ctx.channel(), head, 1);
                }
        }
    }

    /** 0x0100 注册 -> 0x8100：按 SIM 卡号查登记，成功带鉴权码，未登记回 4（无该终端） */
    private void register(ChannelHandlerContext ctx, T808MsgHead head) {
        T808Device device = registerManager.register(head.getMobile());
        RegisterAck ack = new RegisterAck();
        ack.setMsgSNACK(head.getMsgSN());
        // Result is 4 when no terminal is registered for the SIM and 0 otherwise; the auth code is
        // attached only on success.
        ack.setResult(device == null ? 4 : 0);
        if (device != null) {
            ack.setAuthCode(device.getAuthCode());
        }
        T808MsgHead replyHead = new T808MsgHead();
        replyHead.setMsgID(0x8100);
        // The reply's own sequence number is fixed at 0, while msgSNACK echoes the sequence number
        // of the request being answered.
        replyHead.setMsgSN(0);
        replyHead.setMobile(head.getMobile());
        T808Message reply = new T808Message();
        reply.setMsgHead(replyHead);
        reply.setMsgBody(ack);
        ctx.channel().writeAndFlush(reply);
        log.info("终端注册[{}]结果:{}", head.getMobile(), ack.getResult());
        if (device != null) {
            // Only a registered terminal is reported upward, and only after the reply has been
            // written.
            t809MessageUtil.upRegisterTo809(device);
        }
    }

    /** 0x0102 鉴权：通过则绑定通道并应答 0，否则应答 1 */
    private void authenticate(ChannelHandlerContext ctx, T808Message msg) {
        T808MsgHead head = msg.getMsgHead();
        Authentication auth = (Authentication) msg.getMsgBody();
        // A missing body gives a null code, which RegisterManager.authenticate always rejects.
        T808Device device = registerManager.authenticate(head.getMobile(), auth == null ? null : auth.getAuthCode());
        if (device == null) {
            log.info("终端鉴权失败[{}]", head.getMobile());
            t808MessageUtil.common(ctx.channel(), head, 1);
            return;
        }
        // The channel is bound before the success reply is sent, so the terminal's next message
        // already finds its device.
        deviceManager.addDevice(ctx.channel(), device);
        t808MessageUtil.common(device, head, 0);
    }
}
