/*
 * Lombok data holder of ten Integer camera settings; being boxed, any setting is null until it is
 * set.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x8801 摄像头立即拍摄 */
@Data
public class Photograph extends T808MsgBody {
    private Integer wayID, command, time, saveSign, distinguishability, quality, luminance, contrast, saturability, chroma;
}
