/*
 * Turns one comma-split device report into a head string and a flat parm object by walking a
 * field-name list, set per subclass, against the split values. A subclass only passes its field
 * list; onDecode fills parm, and toJson wraps head and parm together.
 */
package com.zw.protocol.gv.coder.decoder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.gv.body.GpsGvDeviceUtil;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 移位上行报文的公共解析. 字段依次为 protocolVersion, uniqueID, deviceName, 子类的字段表; 最后两项总是
 * sendTime, countNumber. 字段表中 "#" 为一组定位字段, "*" 为 number 组定位字段 (放入 locations),
 * "名称..." 取其后到 sendTime 前的全部字段 (逗号连接). 报文比字段表短时缺的字段不出现.
 */
public abstract class GvReport {

    /** 一组定位字段 */
    static final String POS = "GPSAccuracy,speed,azimuth,altitude,longitude,latitude,GPSUTCTime,MCC,MNC,LAC,cellID,reserved";
    /** 多点定位报告 */
    static final String LOC = "externalPowerVoltage,reportID,reportType,number,*,mileage";

    private final String[] names;
    private String head;
    private final JSONObject parm = new JSONObject();

    protected GvReport(String fields) {
        // Each "#" is expanded to the twelve POS names before splitting, so "state,#" becomes 3 +
        // 1 + 12 = 16 names. An empty list leaves just the three common names, because split drops
        // the trailing empty entry.
        names = ("protocolVersion,uniqueID,deviceName," + fields.replace("#", POS)).split(",");
    }

    public void onDecode(ByteBuf in) {
        GpsGvDeviceUtil util = new GpsGvDeviceUtil();
        util.parse(in);
        String[] s = util.stb;
        head = s[0];
        // The last two values are kept for sendTime and countNumber, so mapping stops at end. With
        // 19 values and 16 names, indices 1 to 16 are mapped and 17 and 18 go to the tail.
        int end = s.length - 2;
        int i = 1;
        for (String n : names) {
            if (i >= end) {
                break;
            }
            if ("*".equals(n)) {
                String[] pos = POS.split(",");
                JSONArray list = new JSONArray();
                // The group count comes from the number field read earlier. A missing or
                // non-numeric value gives 0 and an empty locations array, and a group is read only
                // when all twelve of its values fit before end.
                for (int k = NumberUtils.toInt(parm.getString("number")); k > 0 && i + pos.length <= end; k--) {
                    JSONObject p = new JSONObject();
                    for (String f : pos) {
                        p.put(f, s[i++]);
                    }
                    list.add(p);
                }
                parm.put("locations", list);
            } else if (n.endsWith("...")) {
                parm.put(n.substring(0, n.length() - 3), String.join(",", Arrays.copyOfRange(s, i, end)));
                i = end;
            } else {
                parm.put(n, s[i++]);
            }
        }
        if (end > 0) {
            parm.put("sendTime", s[end]);
            parm.put("countNumber", s[end + 1]);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("head", head);
        json.put("parm", parm);
        return json;
    }
}
