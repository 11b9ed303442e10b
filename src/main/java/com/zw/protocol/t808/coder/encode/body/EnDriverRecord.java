/*
 * Builds the recorder block from DriverRecord fields. The length field is written from the record
 * as given, not counted from data, and null data writes nothing between the reserve byte and the
 * check byte.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.domain.msg.t808.body.DriverRecord;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/** 行驶记录仪数据块：起始字头、命令字、数据长度、保留字、数据、校验字（前面各字节异或） */
public class EnDriverRecord extends T808EnCodeBody {

    private DriverRecord record;

    public EnDriverRecord(DriverRecord record) {
        this.record = record;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        body.writeShort(record.getTag());
        body.writeByte(record.getCW());
        body.writeShort(record.getLen());
        body.writeByte(record.getKeep());
        if (record.getData() != null) {
            body.writeBytes(record.getData());
        }
        byte check = 0;
        // Example: tag 0x1234, command 0x08, length 0, reserve 0 and no data. Then 0x12^0x34=0x26,
        // and ^0x08 gives a check byte of 0x2E.
        for (int i = 0; i < body.writerIndex(); i++) {
            check ^= body.getByte(i);
        }
        body.writeByte(check);
        return body;
    }
}
