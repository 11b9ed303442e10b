/*
 * A Spring singleton that wraps one shared thread pool. Callers submit Runnables tagged with a
 * key. Any exception a task throws is logged with that key instead of reaching the pool thread.
 */
package com.zw.component;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 后台任务线程池(如录像下载进度上报)
 */
@Component
public class F3ExecutorPoolCom {
    private final F3ExecutorPool f3ExecutorPool = new F3ExecutorPool();

    public F3ExecutorPool getF3ExecutorPool() {
        return f3ExecutorPool;
    }

    public static class F3ExecutorPool {
        private static final Logger log = LoggerFactory.getLogger(F3ExecutorPool.class);
        /**
         * A cached pool reuses idle threads and creates new threads without limit when all are
         * busy.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();

        /**
         * 执行任务, key 标识任务来源, 用于日志
         */
        public void executeRunnable(String key, Runnable task) {
            executor.execute(() -> {
                try {
                    task.run();
                } catch (Exception e) {
                    log.error("任务[{}]执行异常", key, e);
                }
            });
        }
    }
}
