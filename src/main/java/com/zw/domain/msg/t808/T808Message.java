/*
 * One T808 message, a header plus a body; T808Device writes it to the channel.
 */
package com.zw.domain.msg.t808;

import lombok.Data;

@Data
public class T808Message {
    private T808MsgHead msgHead;
    private T808MsgBody msgBody;
}
