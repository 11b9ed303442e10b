/*
 * Implementations turn one downlink JSON command into the bytes sent to the device.
 */
package com.zw.protocol.service.gv;

import com.alibaba.fastjson.JSONObject;

import io.netty.buffer.ByteBuf;

/**
 * 移位下发指令编码: {"head": …, "parm": {…}} 转为设备的文本指令
 */
public interface EncoderServer {

    ByteBuf onEncode(JSONObject message);
}
