/*
 * Maps an outgoing T808 message ID to the encoder that writes its body. Commands sharing the
 * generic layout go to EnT808Body; the rest get a dedicated encoder after as converts the body to
 * the type that encoder takes. A null body or an unlisted ID yields null.
 */
package com.zw.protocol.t808.coder.factory;

import static com.zw.protocol.t808.coder.encode.body.EnT808Body.as;

import com.zw.domain.msg.t808.F3.PenetrateDown_13;
import com.zw.domain.msg.t808.F3.T9208MediaStorage;
import com.zw.domain.msg.t808.body.SetParam_11;
import com.zw.domain.msg.t808.body.SetRectangleArea_13;
import com.zw.domain.msg.t808.body.TravelRecordCM;
import com.zw.domain.msg.t808.body.VehicleController;
import com.zw.handle.DeviceManager;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;
import com.zw.protocol.t808.coder.encode.body.EnSetParam;
import com.zw.protocol.t808.coder.encode.body.EnSetRectangleArea_13;
import com.zw.protocol.t808.coder.encode.body.EnT808Body;
import com.zw.protocol.t808.coder.encode.body.EnT9208MediaStorage;
import com.zw.protocol.t808.coder.encode.body.EnTravelRecord;
import com.zw.protocol.t808.coder.encode.body.EnTravelRecordCM;
import com.zw.protocol.t808.coder.encode.body.EnVehicleController;
import com.zw.protocol.t808.coder.encode.body.F3.EnPenetrateDown_13;

/**
 * T808 编码器，按协议版本选择消息体编码
 */
public class T808Encoder extends T808MsgEncoder {

	public T808Encoder(Integer protocolVersions, DeviceManager deviceManager) {
		super(protocolVersions, deviceManager);
	}

	@Override
	protected T808EnCodeBody convertBodyById(Object body, Integer msgId) {
		// 无消息体时只发消息头
		if (body == null) {
			return null;
		}
		switch (msgId) {
			case 0x8001:
			case 0x8003:
			case 0x8100:
			case 0x8400:
			case 0x8800:
			case 0x8801:
			case 0x9101:
			case 0x9102:
			case 0x9201:
			case 0x9202:
			case 0x9205:
			case 0x9206:
			case 0x9207:
				// EnT808Body is given the ID itself, because one class serves all of these
				// commands.
				return new EnT808Body(msgId, body);
			case 0x8103:
				return new EnSetParam(as(body, SetParam_11.class));
			case 0x8500:
				return new EnVehicleController(as(body, VehicleController.class));
			case 0x8602:
				return new EnSetRectangleArea_13(as(body, SetRectangleArea_13.class));
			case 0x8700:
				// 2011 版可带起止时间
				TravelRecordCM record = as(body, TravelRecordCM.class);
				// Only version 2011 goes to EnTravelRecordCM; 2013, 201301 and any other value use
				// EnTravelRecord, which 0x8701 also uses for every version.
				return protocolVersions == 2011 ? new EnTravelRecordCM(record, protocolVersions) : new EnTravelRecord(record);
			case 0x8701:
				// 行驶记录仪参数下传：命令字和数据块
				return new EnTravelRecord(as(body, TravelRecordCM.class));
			case 0x8900:
				return new EnPenetrateDown_13(as(body, PenetrateDown_13.class));
			case 0x9208:
				return new EnT9208MediaStorage(as(body, T9208MediaStorage.class));
			// An unlisted ID gives null, the same result as a missing body.
			default:
				return null;
		}
	}
}
