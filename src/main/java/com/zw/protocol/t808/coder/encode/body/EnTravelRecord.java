/*
 * Encodes a travel-record body as the command-word byte, followed by the bytes EnDriverRecord
 * produces from the record data when that data is present.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.domain.msg.t808.body.TravelRecordCM;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnTravelRecord extends T808EnCodeBody {

    private TravelRecordCM recordCM;

    public EnTravelRecord(TravelRecordCM recordCM) {
        this.recordCM = recordCM;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        body.writeByte(recordCM.getCw());///命令字
        // With null data, the body is the single command byte.
        if (recordCM.getData() != null) {
            EnDriverRecord enCode = new EnDriverRecord(recordCM.getData());
            body.writeBytes(enCode.getBuf());
        }
        return body;
    }
}
