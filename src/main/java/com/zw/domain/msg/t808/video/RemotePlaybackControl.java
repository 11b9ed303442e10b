/*
 * Lombok data holder; dragPlaybackTime is a string and the channel and playback choices are
 * Integers.
 */
package com.zw.domain.msg.t808.video;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x9202 远程录像回放控制 */
@Data
public class RemotePlaybackControl extends T808MsgBody {
    private Integer channelNum, remote, forwardOrRewind;
    private String dragPlaybackTime;
}
