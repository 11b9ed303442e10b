/*
 * Lombok data holder of four Integer control fields for one channel.
 */
package com.zw.domain.msg.t808.video;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x9102 音视频实时传输控制 */
@Data
public class RealTranmissionControl extends T808MsgBody {
    private Integer channelNum, control, closeVideoType, changeStreamType;
}
