/*
 * MainModule subclass returning the result and a list of FileList entries.
 */
package com.zw.domain.msg.t809.body.module;

import java.util.List;
import lombok.Data;

/**
 * 0x1902 查询音视频资源目录应答
 */
@Data
public class RealVideoFileListReqAck extends MainModule {
    private Integer result;
    private List<FileList> fileList;
}
