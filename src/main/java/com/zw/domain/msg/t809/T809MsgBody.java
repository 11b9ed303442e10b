package com.zw.domain.msg.t809;

/**
 * T809 消息体基类
 */
public class T809MsgBody {
}
