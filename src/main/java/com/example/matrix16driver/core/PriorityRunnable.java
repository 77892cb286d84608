/*
 * Wraps a Runnable with a fixed priority and delegates to it; run is final, so subclasses cannot
 * replace the wrapped task.
 */
package com.example.matrix16driver.core;

/**
 * Priority runnable.通用的PriorityRunnable类
 */
public class PriorityRunnable implements Runnable {
    public final int priority;
    private final Runnable runnable;
    long SEQ;

    public PriorityRunnable(@PriorityType int priority, Runnable runnable) {
        // NONE (-1) becomes NORMAL (1), so priority is never -1.
        this.priority = (priority == PriorityType.NONE) ? PriorityType.NORMAL : priority;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.run();
    }

}
