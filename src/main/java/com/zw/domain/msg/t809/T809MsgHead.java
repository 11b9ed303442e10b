/*
 * Lombok data holder for the header; versionFlag, encryptFlag and encryptKey start with defaults,
 * while length, sequence, ID and center stay null until set.
 */
package com.zw.domain.msg.t809;

import lombok.Data;

/**
 * T809 消息头
 */
@Data
public class T809MsgHead {
    private Integer msgLength;
    private Integer msgSN;
    private Integer msgID;
    // 下级平台接入码
    private Integer msgGNSSCenterId;
    // 3字节版本号 1.0.0
    private Integer versionFlag = 0x010000;
    // 1 加密
    private Integer encryptFlag = 0;
    private Long encryptKey = 0L;
    // 上级平台IP, 仅本地使用, 不编码
    private String serverIp;
}
