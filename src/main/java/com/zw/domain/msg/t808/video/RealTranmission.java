/*
 * Lombok data holder giving the server IP, TCP and UDP ports and the channel and stream choices.
 */
package com.zw.domain.msg.t808.video;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x9101 实时音视频传输请求 */
@Data
public class RealTranmission extends T808MsgBody {
    private String serverIp;
    private Integer tcpPort, udpPort, channelNum, type, streamType;
}
