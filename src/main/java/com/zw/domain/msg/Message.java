/*
 * Two-part envelope. RedisCacheUtil serializes it whole to JSON, so cached entries have desc and
 * data keys.
 */
package com.zw.domain.msg;

import com.alibaba.fastjson.JSONObject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 推送给 Web 平台（及 ZMQ、Redis）的消息：desc 说明来源，data 为消息内容。
 * desc 的键见 MsgUtil：type（t808/t809/t809Status/location/locationStore/status/gv/kks/th）、msgID、msgSN、mobile、deviceId、
 * deviceNumber、monitorId、monitorName、plateColor、monitorType、centerId、serverIp、sysTime。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Message {
    private JSONObject desc;
    private Object data;
}
