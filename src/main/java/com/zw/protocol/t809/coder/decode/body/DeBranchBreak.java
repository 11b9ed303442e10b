/*
 * Parses the position-count notice body into a TotalRecvBack, reading the count as unsigned and
 * both times as raw 8-byte values.
 */
package com.zw.protocol.t809.coder.decode.body;

import com.zw.domain.msg.t809.T809MsgBody;
import com.zw.domain.msg.t809.T809PlatformParam;
import com.zw.protocol.t809.coder.decode.T809DeCodeBody;

import io.netty.buffer.ByteBuf;
import lombok.Data;

/**
 * 0x9101 接收定位信息数量通知: 数量(4) 开始时间(8) 结束时间(8)
 */
public class DeBranchBreak extends T809DeCodeBody {

    public DeBranchBreak(ByteBuf in, T809PlatformParam t809PlatformParam) {
        TotalRecvBack back = new TotalRecvBack();
        back.setDynamicInfoTotal(in.readUnsignedInt());
        back.setStartTime(in.readLong());
        back.setEndTime(in.readLong());
        // The body needs 20 readable bytes; with fewer, a read throws before msgBody is set.
        msgBody = back;
    }

    /** 0x9101 / 0x1101 消息体 */
    @Data
    public static class TotalRecvBack extends T809MsgBody {
        private Long dynamicInfoTotal;
        private Long startTime;
        private Long endTime;
    }
}
