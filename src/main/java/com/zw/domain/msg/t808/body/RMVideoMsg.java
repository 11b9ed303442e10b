package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 瑞明视频透传 (0xc01) */
@Data
public class RMVideoMsg extends T808MsgBody {
    // 原始帧
    private byte[] msg;
}
