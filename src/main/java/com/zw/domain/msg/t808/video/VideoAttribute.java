/*
 * Lombok data holder of the terminal's audio and video capability values, all boxed Integers that
 * stay null until set.
 */
package com.zw.domain.msg.t808.video;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x1003 终端音视频属性 */
@Data
public class VideoAttribute extends T808MsgBody {
    private Integer audioCodeType, audioChannels, audioSamplingRate, audioSamplingDigit, audioFrameLength;
    private Integer audioOutput, videoCodeType, maxAudioChannels, maxVideoChannels;
}
