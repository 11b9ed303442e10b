/*
 * Builds the JSON form of a heartbeat acknowledgement with head "+SACK:GTHBD" and message ID
 * 0x2033. It copies the protocol version, count number and unique ID from the incoming "parm".
 */
package com.zw.protocol.gv.coder.encoder;

import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.gv.body.GpsGvPlatformStatic;

public class HeartbeatInformationSACK extends GpsGvPlatformStatic {

    /**
     * msg and parm are instance fields, so repeated onBuild calls on one instance reuse and
     * overwrite the same two objects.
     */
    JSONObject msg = new JSONObject();
    JSONObject parm = new JSONObject();
    int MsgId = 0X2033;

    public JSONObject onBuild(JSONObject message) {
        msg.put("head" , "+SACK:GTHBD");
        msg.put("msgID" , MsgId);
        msg.put("parm" , parm);
        JSONObject json = message.getJSONObject("parm");
        parm.put("protocolVersion",json.get("protocolVersion"));
        parm.put("countNumber",json.get("countNumber"));
        // The key is the inherited uniqueID member, while the value is read from the incoming JSON
        // under the literal key "uniqueID".
        parm.put(uniqueID,json.get("uniqueID"));

        return msg;
    }

}
