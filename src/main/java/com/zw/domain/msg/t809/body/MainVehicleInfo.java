/*
 * Lombok data holder; data is an untyped fastjson object, and dataLength is a separate field that
 * nothing here computes from it.
 */
package com.zw.domain.msg.t809.body;

import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t809.T809MsgBody;
import lombok.Data;

/**
 * 车辆动态信息交换类消息: 车牌、颜色、子业务类型、后续数据长度、子业务数据
 */
@Data
public class MainVehicleInfo extends T809MsgBody {
    private String vehicleNo;
    private Integer vehicleColor;
    private Integer dataType;
    private Integer dataLength;
    private JSONObject data;
}
