package com.zw.domain.msg.t809.body.module;

/**
 * 子业务数据基类
 */
public class MainModule {
}
