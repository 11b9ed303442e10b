package com.zw.common;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局共享变量
 */
public class PublicVariable {

    /** 录像文件大小：key 为 开始时间-结束时间（秒） */
    public static final Map<String, Integer> DWON_FILE_LIST = new ConcurrentHashMap<>();

    /** 下载中的文件：key 为 终端号_流水号 */
    public static final Set<String> DWON_FILE_MSG = ConcurrentHashMap.newKeySet();
}
