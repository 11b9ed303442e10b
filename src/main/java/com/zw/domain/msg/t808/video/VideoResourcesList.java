/*
 * Lombok data holder whose resourcesList holds VideoResources items; resourceCount is stored
 * separately and nothing here checks it against the list.
 */
package com.zw.domain.msg.t808.video;

import com.zw.domain.msg.t808.T808MsgBody;
import java.util.List;
import lombok.Data;

/** 0x1205 终端上传音视频资源列表 */
@Data
public class VideoResourcesList extends T808MsgBody {
    private Integer msgSNACK, resourceCount;
    private List<VideoResources> resourcesList;
}
