/*
 * Injects the video service and recording-FTP settings from properties into public fields that
 * other components read directly; a missing key fails context startup.
 */
package com.zw.component;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 视频服务与录像FTP配置
 */
@Component
public class VideoConfig {
    // 视频服务地址
    @Value("${video.check.server}")
    public String checkServer;
    // 终端推流端口
    @Value("${video.check.tcp.port}")
    public Integer checkTcpPort;
    // 上级平台取流端口
    @Value("${video.check.resource.tcp.port}")
    public Integer checkResourceTcpPort;

    /**
     * FTP host, port, login and target directory for recording files.
     */
    @Value("${video.ftp.host}")
    public String vedioFtpHost;
    @Value("${video.ftp.port}")
    public Integer vedioFtpPort;
    @Value("${video.ftp.name}")
    public String vedioFtpName;
    @Value("${video.ftp.pwd}")
    public String vedioFtpPwd;
    @Value("${video.ftp.path}")
    public String vedioFtpPath;
}
