/*
 * Links one identification to a list of settingIds.
 */
package com.zw.domain.msg.t809;

import java.util.List;
import lombok.Data;

/**
 * 终端标识订阅的平台设置
 */
@Data
public class T809ThirdPlatFormSubscribe {
    private String identification;
    private List<String> settingIds;
}
