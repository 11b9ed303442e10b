package com.zw.domain.msg.t808;

import java.io.Serializable;

/** 所有 T808 消息体的基类 */
public class T808MsgBody implements Serializable {
}
