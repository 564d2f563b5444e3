/*
 * Runs submitted Runnables on a lazily created shared pool of 8 threads and hands back a rolling
 * task number.
 */
package com.ralveria.core.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

    /**
     * At most 8 tasks run at once; further ones wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(8);

    private static TaskExecutor instance = null;

    private int taskCount = 0;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * Returns 0 when the command is null or this instance was shut down. Otherwise it returns a
     * count from 1 to 1000 that wraps: the 1000th call returns 1000 and the 1001st returns 1, so
     * numbers repeat.
     */
    public int execute(Runnable command) {
        int ret = 0;
        if (command != null && executor != null) {
            ++taskCount;
            if(taskCount>1000){
                taskCount=1;
            }
            executor.execute(command);//执行任务
            ret = taskCount;
        }
        return ret;
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdown();//不再接受新任务，已提交的任务继续执行
        }
        // The stopped pool is dropped: the next getInstance starts a new one.
        executor = null;
        instance = null;
    }
}
