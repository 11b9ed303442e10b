/*
 * Pairs one head with one body; the body's subclass decides the payload.
 */
package com.zw.domain.msg.t809;

import lombok.Data;

/**
 * T809 消息
 */
@Data
public class T809Message {
    private T809MsgHead msgHead;
    private T809MsgBody msgBody;
}
