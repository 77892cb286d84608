package com.example.matrix16driver.core;

import android.content.Context;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * App-wide pool for PriorityRunnable tasks. Queued tasks run by priority (lower value first) and,
 * among equal priorities, in the order they came. The drawing, receiving and sending loops never
 * end, so the pool keeps enough threads to run all of them at once.
 */
public class LocalThreadPools {
    private static final int POOL_SIZE = 8;
    private static final LocalThreadPools instance = new LocalThreadPools();
    private final AtomicLong seq = new AtomicLong();
    private ThreadPoolExecutor executorService;

    private LocalThreadPools() {
    }

    public static LocalThreadPools getInstance() {
        return instance;
    }

    public void init(Context context) {
        // A second init does nothing while the pool runs. After close it builds a new pool.
        if (executorService != null && !executorService.isShutdown()) {
            return;
        }
        // The comparator casts every task, so only PriorityRunnable may be queued. submit would
        // wrap tasks in a FutureTask and break the cast, so use execute. 11 is only the starting
        // capacity.
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>(11, new Comparator<Runnable>() {
            @Override
            public int compare(Runnable a, Runnable b) {
                PriorityRunnable first = (PriorityRunnable) a;
                PriorityRunnable second = (PriorityRunnable) b;
                if (first.priority != second.priority) {
                    return Integer.compare(first.priority, second.priority);
                }
                return Long.compare(first.SEQ, second.SEQ);
            }
        });
        // With an unbounded queue the pool never grows past its core size. So the maximum equals
        // the core, and core threads stay alive.
        executorService = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS, queue) {
            @Override
            public void execute(Runnable command) {
                ((PriorityRunnable) command).SEQ = seq.getAndIncrement();
                // SEQ is stamped before the task can reach the queue, which keeps equal priorities
                // in submission order.
                super.execute(command);
            }
        };
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void close() {
        // Interrupts running tasks and drops queued ones. init can then start a new pool.
        executorService.shutdownNow();
    }
}
