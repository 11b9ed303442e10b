/*
 * Encodes a vehicle control body in one of two forms. Type 243 gives a fixed record of sensor and
 * control fields behind a length byte. A null or any other type gives a single sign byte.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.domain.msg.t808.body.VehicleController;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class EnVehicleController extends T808EnCodeBody {

    private VehicleController controller;

    public EnVehicleController(VehicleController controller) {
        this.controller = controller;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        if (controller.getType() != null && 243 == controller.getType().intValue()) {
            body.writeByte(controller.getType()); //指令类型
            body.writeByte(controller.getSensorId()); //传感器id
            // The length 6 counts the bytes that follow: control bits 1, status 1, IO control 2
            // and control time 2.
            body.writeByte(6); //数据长度
            body.writeByte(controller.getControlBits()); //控制位
            body.writeByte(controller.getControlStauts()); // 控制状态
            body.writeShort(controller.getIoControl()); // IO控制

            // A null control time is sent as 0xFFFF.
            if (controller.getControlTime() == null) {
                body.writeShort(0xFFFF);
            } else {
                body.writeShort(controller.getControlTime());
            }
        } else {
            body.writeByte(controller.getSign());
        }
        return body;
    }
}
