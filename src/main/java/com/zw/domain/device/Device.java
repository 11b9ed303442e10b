/*
 * Base for protocol terminals. T808Device writes through the channel field only when it is set and
 * active.
 */
package com.zw.domain.device;

import io.netty.channel.Channel;
import lombok.Getter;
import lombok.Setter;

/** 接入的终端；按对象比较，通道绑定以实例为准 */
@Getter
@Setter
public class Device {
    private String deviceId;
    private String deviceNumber;
    private String monitorName;
    // 终端标识：T808 为 SIM 卡号
    private String identification;
    private Channel channel;
}
