/*
 * Countdown gate that runs queued tasks once a set number of resources report ready or a timeout
 * passes. pendingCount starts at resourceCount, and each ready() lowers it. Reaching zero runs
 * every unfinished task once through dispatchTasks. wait queues tasks and runs them at once if the
 * gate is already open, and timeouts run on the main thread through the shared handler.
 */
package com.rensavex.common.base;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Prepare {
    public final int resourceCount;
    public final int timeoutMillis;
    public final Runnable readyCallback;
    /**
     * Main-thread handler that carries both the whole-gate timeout and the per-task timeouts;
     * reinit removes all of them.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public AtomicInteger pendingCount;
    public List<Task> tasks = new ArrayList<>();

    public Prepare(int resourceCount) {
        this(resourceCount, 0, null);
    }

    public Prepare(int resourceCount, int timeoutMillis, Runnable readyCallback) {
        // A count of zero or less is rejected; the counter must start positive.
        if (resourceCount <= 0) {
            throw new IllegalArgumentException("resourceCount <= 0");
        }
        this.resourceCount = resourceCount;
        this.timeoutMillis = timeoutMillis;
        this.readyCallback = readyCallback;
        // Sets the counter, queues readyCallback as the first task and starts the timeout.
        reinit();
    }

    private void resetAndDispatch() {
        // Timeout path: the counter is forced to zero, so isReady becomes true and later wait
        // calls run their tasks immediately.
        pendingCount.set(0);
        dispatchTasks();
    }

    public Prepare(int resourceCount, Runnable readyCallback) {
        this(resourceCount, 0, readyCallback);
    }

    public final void dispatchTasks() {
        // A copy taken under the lock, so a task that queues another one, or a wait() on another
        // thread, does not change the list being walked.
        List<Task> queued;
        synchronized (this) {
            queued = new ArrayList<>(tasks);
        }
        for (Task task : queued) {

            synchronized (this) {
                if (task.finished) {
                    continue;
                }
                // finished is checked and set under the lock, so a task runs at most once even
                // when a dispatch and its timeout race. The run itself happens outside the lock.
                task.finished = true;
            }

            task.run();
        }
    }

    /**
     * Re-arms the gate. It clears all queued tasks, including any that never ran, cancels pending
     * timeouts and restarts the gate timeout.
     */
    public final void reinit() {
        this.pendingCount = new AtomicInteger(this.resourceCount);
        this.tasks.clear();
        if (readyCallback != null) {
            tasks.add(new Task() {
                @Override
                public void run() {
                    if (readyCallback != null) {
                        readyCallback.run();
                    }
                }
            });
        }

        handler.removeCallbacksAndMessages(null);
        if (timeoutMillis > 0) {
            handler.postDelayed(this::resetAndDispatch, timeoutMillis);
        }
    }

    public boolean isReady() {
        return pendingCount.get() <= 0;
    }

    public void ready() {
        ready(null);
    }

    public void ready(int count) {
        // Adds count and dispatches only when the result is exactly zero, e.g. pending 3 and
        // ready(-3). A positive count raises the pending total.
        if (pendingCount.addAndGet(count) == 0) {
            dispatchTasks();
        }
    }

    public void ready(final Runnable callback) {
        // Only the call that brings the count to exactly zero dispatches. With Prepare(2, cb), the
        // first ready leaves 1 and the second runs cb. A third call goes to -1 and runs nothing.
        if (pendingCount.decrementAndGet() == 0) {
            if (callback != null) {
                tasks.add(new Task() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
            dispatchTasks();
        }
    }

    public void wait(final Task task) {
        synchronized (this) {
            if (task != null) {
                if (task.name == null || task.name.trim().equals("")) {
                    // A blank name becomes the thread name plus the queue size, e.g. main2.
                    task.name = Thread.currentThread().getName() + tasks.size();
                }
                tasks.add(task);
            }
        }
        if (pendingCount.get() <= 0) {
            dispatchTasks();
        }
    }

    public void wait(final Task task, int timeoutMillisecond) {
        wait(task);
        // If the gate has not opened by the deadline, this task alone runs; its finished flag
        // keeps a later dispatch from running it again.
        if (timeoutMillisecond > 0) {
            handler.postDelayed(() -> {
                synchronized (Prepare.this) {
                    if (task.finished) {
                        return;
                    }
                    task.finished = true;
                }
                task.run();
            }, timeoutMillisecond);
        }
    }

    public abstract static class Task implements Runnable {
        public String name;
        public boolean finished;

        public Task() {
        }

        public Task(String name) {
            if (name != null && !name.trim().equals("")) {
                this.name = name;
            }
        }
    }
}
