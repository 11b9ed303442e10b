package com.zw.handle;

/** 各管理器的基类 */
public abstract class Manager {

    /** 清理无用缓存 */
    public abstract void cacheUselessClear();
}
