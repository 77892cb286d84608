/*
 * Tests the shared LocalThreadPools executor. Queued PriorityRunnable tasks must start in priority
 * order, with equal priorities in submission order, and four blocking tasks must run at the same
 * time. Tasks block on CountDownLatch objects so the test controls when threads become free.
 */
package com.example.matrix16driver.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalThreadPoolsTest {
    /**
     * Each test instance calls init again and takes the singleton's executor.
     */
    private final ExecutorService pool = pool();

    private static ExecutorService pool() {
        LocalThreadPools.getInstance().init(null);
        return LocalThreadPools.getInstance().getExecutorService();
    }

    private void waitOn(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void queuedTasksRunByPriorityThenInOrder() throws Exception {
        CountDownLatch others = new CountDownLatch(1);
        CountDownLatch last = new CountDownLatch(1);
        // One blocking task per core thread keeps all of them busy, so the four tasks below wait
        // in the queue; the test relies on them being queued rather than given new threads.
        int threads = ((ThreadPoolExecutor) pool).getCorePoolSize();
        for (int i = 0; i < threads; i++) {
            // Only the thread blocked on last is released, so a single thread takes the queued
            // tasks one at a time and their order is fixed.
            CountDownLatch latch = i == 0 ? last : others;
            pool.execute(new PriorityRunnable(PriorityType.HIGH, () -> waitOn(latch)));
        }
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(4);
        for (String name : new String[]{"low", "normal1", "high", "normal2"}) {
            int priority = name.startsWith("low") ? PriorityType.LOW
                    : name.startsWith("high") ? PriorityType.HIGH : PriorityType.NONE;
            pool.execute(new PriorityRunnable(priority, () -> {
                order.add(name);
                done.countDown();
            }));
        }
        last.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        others.countDown();
        // HIGH runs first, the NONE tasks keep their submission order, and LOW comes last.
        assertEquals(Arrays.asList("high", "normal1", "normal2", "low"), order);
    }

    @Test
    public void runsFourEndlessLoopsAtOnce() throws Exception {
        CountDownLatch running = new CountDownLatch(4);
        CountDownLatch stop = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            pool.execute(new PriorityRunnable(PriorityType.NORMAL, () -> {
                running.countDown();
                waitOn(stop);
            }));
        }
        // stop is released before the assert so the four tasks end even when the check fails.
        boolean allRunning = running.await(5, TimeUnit.SECONDS);
        stop.countDown();
        assertTrue(allRunning);
    }
}
