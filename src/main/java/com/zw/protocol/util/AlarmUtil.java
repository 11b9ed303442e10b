/*
 * Turns a JT/T 808 position's alarm word and its attachment list into an ordered set of alarm
 * names. The alarm word is decoded bit by bit, then each attachment adds video or
 * driving-behaviour names according to its gpsAttachInfoID. The LinkedHashSet keeps first-seen
 * order and drops repeats, so a video-loss flag from both 0x14 and 0x15 appears once.
 */
package com.zw.protocol.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zw.domain.msg.t808.body.T808GpsInfo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 808 报警解析：报警标志位与附加信息中的报警名称
 */
public class AlarmUtil {

    /** JT/T 808 报警标志位 0-31，空串为保留位 */
    private static final String[] T808_ALARMS = {"紧急报警", "超速报警", "疲劳驾驶", "危险预警", "GNSS模块故障",
            "GNSS天线未接或被剪断", "GNSS天线短路", "终端主电源欠压", "终端主电源掉电", "终端LCD或显示器故障",
            "TTS模块故障", "摄像头故障", "道路运输证IC卡模块故障", "超速预警", "疲劳驾驶预警", "", "", "",
            "当天累计驾驶超时", "超时停车", "进出区域", "进出路线", "路段行驶时间不足/过长", "路线偏离报警",
            "车辆VSS故障", "车辆油量异常", "车辆被盗", "车辆非法点火", "车辆非法位移", "碰撞预警", "侧翻预警",
            "非法开门报警"};

    /** 附加信息 0x14 视频相关报警位 */
    private static final String[] VIDEO_ALARMS = {"视频信号丢失报警", "视频信号遮挡报警", "存储单元故障报警",
            "其他视频设备故障报警", "客车超员报警", "异常驾驶行为报警", "特殊报警录像达到存储阈值报警"};

    /** 附加信息 0x18 异常驾驶行为类型位 */
    private static final String[] DRIVE_ALARMS = {"疲劳驾驶报警", "接打电话报警", "抽烟报警"};

    /**
     * A null alarm word skips the base bits, and a null list returns only those bits; attachments
     * with any other ID are ignored.
     */
    public static Set<String> getT808AlarmSet(T808GpsInfo gpsInfo, JSONArray attachList) {
        Set<String> set = new LinkedHashSet<>();
        if (gpsInfo.getAlarm() != null) {
            addBits(set, gpsInfo.getAlarm(), T808_ALARMS);
        }
        if (attachList == null) {
            return set;
        }
        for (int i = 0; i < attachList.size(); i++) {
            JSONObject attach = attachList.getJSONObject(i);
            // fastjson's getIntValue and getLongValue give 0 for missing keys, so an attachment
            // without an ID falls to default and a missing flag adds nothing.
            switch (attach.getIntValue("gpsAttachInfoID")) {
                case 0x14:
                    addBits(set, attach.getLongValue("videoAlarm"), VIDEO_ALARMS);
                    break;
                case 0x15:
                    if (attach.getLongValue("videoDropoutAlarm") != 0) {
                        set.add(VIDEO_ALARMS[0]);
                    }
                    break;
                case 0x16:
                    if (attach.getLongValue("videoShelterAlarm") != 0) {
                        set.add(VIDEO_ALARMS[1]);
                    }
                    break;
                case 0x17:
                    if (attach.getLongValue("memoryFaultAlarm") != 0) {
                        set.add(VIDEO_ALARMS[2]);
                    }
                    break;
                case 0x18:
                    JSONObject drive = attach.getJSONObject("unusualDrive");
                    if (drive != null) {
                        addBits(set, drive.getLongValue("type"), DRIVE_ALARMS);
                    }
                    break;
                default:
                    break;
            }
        }
        return set;
    }

    /**
     * Tests only bits 0 to names.length-1 and skips empty names: with T808_ALARMS, 0x8003 adds the
     * first two names, and bit 15 is an empty reserved entry that adds nothing.
     */
    private static void addBits(Set<String> set, long value, String[] names) {
        for (int i = 0; i < names.length; i++) {
            if ((value >> i & 1) == 1 && !names[i].isEmpty()) {
                set.add(names[i]);
            }
        }
    }
}
