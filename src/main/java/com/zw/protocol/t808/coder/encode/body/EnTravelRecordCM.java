/*
 * Encodes a travel-record command body whose layout depends on the protocol version given at
 * construction. After the command byte, version 2011 appends begin and end times, and every other
 * version appends the EnDriverRecord encoding of the data.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.domain.msg.t808.body.TravelRecordCM;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnTravelRecordCM extends T808EnCodeBody {
    private TravelRecordCM recordCM;
    private Integer protocolVersions;

    public EnTravelRecordCM(TravelRecordCM recordCM, Integer protocolVersions) {
        this.recordCM = recordCM;
        this.protocolVersions = protocolVersions;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        body.writeByte(recordCM.getCw());///命令字
        // Switching on an Integer unboxes it, so protocolVersions must be non-null or this throws
        // NullPointerException.
        switch (protocolVersions) {
            case 2011:
                // Both times must be positive. If either is zero or below, neither is written and
                // the body is just the command byte.
                if (recordCM.getBeginTime() > 0 && recordCM.getEndTime() > 0) ///为零时不带起始时间和结束时间
                {
                    // Each time is written as an 8-byte long, giving 17 bytes in total when both
                    // are present.
                    body.writeLong(recordCM.getBeginTime());
                    body.writeLong(recordCM.getEndTime());
                }
                break;
            default:
                if (recordCM.getData() != null) {
                    EnDriverRecord enCode = new EnDriverRecord(recordCM.getData());
                    body.writeBytes(enCode.getBuf());
                }
                break;
        }

        return body;
    }
}
