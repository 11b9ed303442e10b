/*
 * Lombok data holder; serverIp and the start and end times are strings, while the ports, channel
 * and mode choices are Integers.
 */
package com.zw.domain.msg.t808.video;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x9201 远程录像回放请求 */
@Data
public class RemotePlayback extends T808MsgBody {
    private String serverIp, startTime, endTime;
    private Integer tcpPort, udpPort, channelNum, videoType, streamType, storageType, remoteMode, forwardOrRewind;
}
