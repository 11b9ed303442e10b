/*
 * MainModule subclass giving the result and sessionId, plus serverIp, tcpPort, userName, password
 * and filePath for the finished file.
 */
package com.zw.domain.msg.t809.body.module;

import lombok.Data;

/**
 * 0x1B02 远程录像下载完成通知
 */
@Data
public class DownLoadMsgEndInform extends MainModule {
    private Integer result;
    private Integer sessionId;
    private String serverIp;
    private Integer tcpPort;
    private String userName;
    private String password;
    private String filePath;
}
