/*
 * Upload command with FTP target and login, path, time range, channel, media type, stream and
 * alarm word.
 */
package com.zw.domain.msg.t808.body;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x9206 文件上传指令 */
@Data
public class MediaStorage extends T808MsgBody {
    private String ftpUrl, userName, pwd, filePath, startTime, endTime;
    private Integer port, channelNumber, mediaType, bitstream, storageAddress, duty;
    private Long alarm;
}
