package com.zw.handle.queue;

import org.springframework.stereotype.Component;

/**
 * 处理器构造时传入的队列；调用方目前不向它写入任何内容
 */
@Component
public class RedisQueue {
}
