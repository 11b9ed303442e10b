/*
 * A T808 terminal with its registration data and two per-device counters that wrap around;
 * messages go out through the inherited channel.
 */
package com.zw.domain.device.t808;

import com.zw.domain.MonitorInfo;
import com.zw.domain.device.Device;
import com.zw.domain.msg.t808.T808Message;

import lombok.Getter;
import lombok.Setter;

/** T808 终端 */
@Getter
@Setter
public class T808Device extends Device {
    private String simcardNumber;
    private MonitorInfo monitorInfo;
    private Integer monitorType;
    private Integer plateColor;
    // 协议版本 2011/2013/201301
    private Integer deviceType;
    private String venderName;
    private String type;
    private Integer audioCode;
    private String authCode;
    private Integer runType;
    private long lastLocationTime;
    private long durationTime;
    private int msgSn;
    private int t809AlarmNum;

    /** 下一个下发流水号，0xFFFF 后回到 0 */
    public synchronized int getMsgSn() {
        // Returns the current value, then advances it. E.g. 65535 is returned and the next call
        // gives 0. Synchronized so concurrent senders never get the same number.
        int sn = msgSn;
        msgSn = sn >= 0xFFFF ? 0 : sn + 1;
        return sn;
    }

    /** 下一个 809 报警信息 ID */
    public synchronized int getT809AlarmNum() {
        int n = t809AlarmNum;
        t809AlarmNum = n >= 0xFFFF ? 0 : n + 1;
        return n;
    }

    public void sendMsg(T808Message msg) {
        writeAndFlush(msg);
    }

    public void writeAndFlush(T808Message msg) {
        // Drops the message without notice when there is no channel or it is inactive.
        if (getChannel() != null && getChannel().isActive()) {
            getChannel().writeAndFlush(msg);
        }
    }
}
