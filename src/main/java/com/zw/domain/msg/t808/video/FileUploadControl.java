package com.zw.domain.msg.t808.video;

import com.zw.domain.msg.t808.T808MsgBody;
import lombok.Data;

/** 0x9207 文件上传控制 */
@Data
public class FileUploadControl extends T808MsgBody {
    // 对应 0x9206 的流水号
    private Integer msgSn;
    // 0 暂停，1 继续，2 取消
    private Integer control;
}
