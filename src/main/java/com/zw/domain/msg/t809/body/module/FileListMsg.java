/*
 * MainModule subclass wrapping a list of FileList entries.
 */
package com.zw.domain.msg.t809.body.module;

import java.util.List;
import lombok.Data;

/**
 * 0x1901 主动上传音视频资源目录信息
 */
@Data
public class FileListMsg extends MainModule {
    private List<FileList> fileList;
}
