/*
 * Media upload command with FTP target, credentials, path and the media list with its count, via
 * Lombok accessors.
 */
package com.zw.domain.msg.t808.F3;

import com.zw.domain.msg.t808.T808MsgBody;
import com.zw.domain.msg.t808.body.MediaInfo;
import java.util.List;
import lombok.Data;

/** 0x9208 多媒体文件上传 */
@Data
public class T9208MediaStorage extends T808MsgBody {
    private String ftpUrl, userName, pwd, filePath;
    private Integer port, mediaCount;
    private List<MediaInfo> medias;
}
