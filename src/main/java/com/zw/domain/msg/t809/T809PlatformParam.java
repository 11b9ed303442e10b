/*
 * Lombok data holder for one upper platform's settings and live state: address, credentials and
 * center ID, the m, ia and ic values with verifyCode, and four Integer status flags. The flags are
 * boxed, so an unset flag is null rather than 0, and they should be compared with equals.
 */
package com.zw.domain.msg.t809;

import lombok.Data;

/**
 * T809 上级平台设置
 */
@Data
public class T809PlatformParam {
    private String id;
    // 主链路: 上级平台IP、端口
    private String ip;
    private Integer port;
    // 从链路来源IP, 多个以#分隔
    private String ipBranch;
    // 接入码
    private Integer centerId;
    private String userName;
    private String password;
    // 平台唯一编码
    private String platformId;
    // 加密参数
    private Long m;
    private Long ia;
    private Long ic;
    private Integer verifyCode;
    // 视频时效口令
    private String authorizeCode1;
    // 车籍地
    private String zoneDescription;
    private Integer protocolType;
    // 1 平台启用
    private Integer serverStatus;
    // 1 开启主链路
    private Integer mainClient;
    // 1 主链路已登录
    private Integer mainStatus;
    // 1 从链路已连接
    private Integer branchStatus;
}
