/*
 * Two executors made with the instance. The cached pool adds threads when all are busy and reuses
 * idle ones, so tasks passed to execute may run at the same time and in any order.
 */
package com.yx.basic.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work: execute runs on a shared pool, executeInSingle runs tasks one after another in
 * the order given.
 */
public class ThreadPool {

    private final ExecutorService pool = Executors.newCachedThreadPool();

    private final ExecutorService single = Executors.newSingleThreadExecutor();

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    public void executeInSingle(Runnable runnable) {
        single.execute(runnable);
    }
}
