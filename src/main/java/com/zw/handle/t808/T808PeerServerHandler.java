/*
 * Sends messages from a peer platform straight to T808ServerHandler.dispatch, so they skip the
 * register and authentication branches of handle. The terminal is found by mobile number through
 * T808ReceiveManager, and an unknown terminal reaches dispatch as null.
 */
package com.zw.handle.t808;

import com.zw.domain.msg.t808.T808Message;

import io.netty.channel.ChannelHandlerContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** 同级平台转发的终端消息：按手机号找终端（直连的或经该平台的已登记终端），同终端消息一样处理 */
@Component
public class T808PeerServerHandler {
    @Autowired
    private T808ServerHandler t808ServerHandler;

    public void handle(ChannelHandlerContext ctx, T808Message msg) throws Exception {
        t808ServerHandler.dispatch(ctx, msg, T808ReceiveManager.getInstance().getRelayedDevice(msg.getMsgHead().getMobile(), ctx.channel()));
    }
}
