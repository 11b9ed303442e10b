/*
 * Encodes a pass-through downlink body: a type byte followed by either a built payload or raw data
 * bytes. For types 246, 243, 250 and 245, getBuf creates the demarcate buffer and writes a count
 * byte. It then calls a type-specific helper that appends one record per sensorDatas entry to that
 * shared buffer, so the helpers work only after getBuf has created it. For any other type, getData
 * is copied unchanged.
 */
package com.zw.protocol.t808.coder.encode.body.F3;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.device.t808.SensorParam;
import com.zw.domain.msg.t808.F3.PenetrateDown_13;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * FXX 13 透传下发
 */
public class EnPenetrateDown_13 extends T808EnCodeBody {

    private PenetrateDown_13 penetrateDown;

    /**
     * Shared by getBuf and every helper, which append to it directly instead of returning their
     * own buffers. It is assigned only in the four handled type cases.
     */
    private ByteBuf demarcate;


    public EnPenetrateDown_13(PenetrateDown_13 penetrateDown) {
        this.penetrateDown = penetrateDown;
    }

    @Override
    public ByteBuf getBuf() {
        switch (penetrateDown.getType()) {
            case 246:
                demarcate = Unpooled.buffer();
                demarcate.writeByte(penetrateDown.getSum());
                // A sum of zero yields a payload holding just the zero count byte. Otherwise the
                // helper reads the first sum entries of sensorDatas, which must contain that many.
                if (penetrateDown.getSum() > 0) {
                    sensorDemarcate(penetrateDown.getSum(), penetrateDown.getSensorDatas());
                }
                break;
            case 243:
                demarcate = Unpooled.buffer();
                demarcate.writeByte(penetrateDown.getSum());
                if (penetrateDown.getSum() > 0) {
                    sensorObd(penetrateDown.getSum(), penetrateDown.getSensorDatas());
                }
                break;
            case 250:
                demarcate = Unpooled.buffer();
                demarcate.writeByte(penetrateDown.getSum());
                if (penetrateDown.getSum() > 0) {
                    peripheralPolling(penetrateDown.getSum(), penetrateDown.getSensorDatas());
                }
                break;
            case 245:
                demarcate = Unpooled.buffer();
                demarcate.writeByte(penetrateDown.getSum());
                if (penetrateDown.getSum() > 0) {
                    setTransmission(penetrateDown.getSum(), penetrateDown.getSensorDatas());
                }
                break;
        }

        ByteBuf body = Unpooled.buffer();
        body.writeByte(penetrateDown.getType());//透传消息类别
        if (demarcate != null) {
            body.writeBytes(demarcate);
            // The payload bytes now live in body, so the temporary buffer is released here.
            demarcate.release();
        } else {
            body.writeBytes(penetrateDown.getData());
        }
        return body;
    }

    /**
     * 外设数据轮询查询协议
     */
    private void peripheralPolling(int sum, JSONArray sensorDatas) {
        // Each entry is turned into a SensorParam by serialising it to JSON text and parsing it
        // back. Four single bytes are written per peripheral.
        SensorParam param = null;
        for (int i = 0; i < sum; i++) {
            param = JSONObject.parseObject(sensorDatas.getJSONObject(i).toJSONString(), SensorParam.class);
            demarcate.writeByte(param.getPeripheralID()); // 外设ID
            demarcate.writeByte(param.getPeripheralMsgLen()); // 查询外设消息包长度
            demarcate.writeByte(param.getPollingTime()); // 外设数据轮询时间
            demarcate.writeByte(param.getDataMsgLen()); // 外设消息数据包长度
        }
    }

    /**
     * 外设数据协议透传
     */
    private void sensorObd(int sum, JSONArray sensorDatas) {
        for (int i = 0; i < sum; i++) {
            distributorObd(sensorDatas.getJSONObject(i));
        }
    }

    private void distributorObd(JSONObject sensorData) {
        Integer sensorID = sensorData.getInteger("sensorID");
        demarcate.writeByte(sensorID);
        // Only ID 160 adds fields: a length byte and two 4-byte ints, 9 bytes after the id. Any
        // other ID leaves only the id byte. sensorID must be present, because writeByte and the
        // switch unbox it.
        switch (sensorID) {
            case 160:
                demarcate.writeByte(sensorData.getIntValue("dataLen")); //标定数据长度
                demarcate.writeInt(sensorData.getIntValue("vehicleTypeId")); //车型id
                demarcate.writeInt(sensorData.getIntValue("uploadTime")); // 车辆上传间隔
                break;
        }
    }

    /**
     * 设备标定
     */
    private void sensorDemarcate(int sum, JSONArray sensorDatas) {
        for (int i = 0; i < sum; i++) {
            distributor(sensorDatas.getJSONObject(i));
        }
    }

    private void distributor(JSONObject sensorData) {
        Integer sensorID = sensorData.getInteger("sensorID");
        demarcate.writeByte(sensorID);
        // The oil-sensor IDs listed here go to oilSensorDemarcate, and 160 gets the same 9-byte
        // layout as in distributorObd. Any other ID writes only its id byte.
        switch (sensorID) {
            case 65:
            case 66:
            case 67:
            case 68:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 112:
            case 113:
                oilSensorDemarcate(sensorData);
                break;
            case 160:
                demarcate.writeByte(sensorData.getIntValue("dataLen")); //标定数据长度
                demarcate.writeInt(sensorData.getIntValue("vehicleTypeId")); //车型id
                demarcate.writeInt(sensorData.getIntValue("uploadTime")); // 车辆上传间隔
                break;
        }
    }

    /**
     * 油量传感器标定数据
     */
    private void oilSensorDemarcate(JSONObject sensorData) {
        // Writes a count byte, then 8 bytes per calibration point (height, then surplus), so a
        // sensorSum of 2 gives 1 + 16 = 17 bytes. The demarcates array must hold at least
        // sensorSum entries.
        Integer sensorSum = sensorData.getInteger("sensorSum");
        demarcate.writeByte(sensorSum);
        JSONArray oilDemarcates = sensorData.getJSONArray("demarcates");
        for (int i = 0; i < sensorSum; i++) {
            JSONObject oilDemarcate = oilDemarcates.getJSONObject(i);
            demarcate.writeInt(oilDemarcate.getIntValue("height"));
            demarcate.writeInt(oilDemarcate.getIntValue("surplus"));
        }
    }

    /**
     * 设置传感器透传通信协议
     */
    private void setTransmission(int sum, JSONArray sensorDatas) {
        for (int i = 0; i < sum; i++) {
            distributorTransmission(sensorDatas.getJSONObject(i));
        }
    }

    private void distributorTransmission(JSONObject sensorData) {
        Integer sensorID = sensorData.getInteger("sensorID");
        demarcate.writeByte(sensorID);
        // Each listed ID gets a length byte and four 2-byte fields, 9 bytes after the id, and any
        // other ID writes only its id byte.
        switch (sensorID) {
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 83:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
                // These fields are read with getInteger and unboxed, so all five keys must be
                // present; unlike getIntValue, a missing key is not turned into 0.
                demarcate.writeByte(sensorData.getInteger("dataLen")); //标定数据长度
                demarcate.writeShort(sensorData.getInteger("peripheralAddress")); // 外设地址
                demarcate.writeShort(sensorData.getInteger("baudRate")); // 波特率
                demarcate.writeShort(sensorData.getInteger("evenOddCheck")); // 奇偶校验
                demarcate.writeShort(sensorData.getInteger("keep")); // 保留字节
                break;
        }
    }


}
