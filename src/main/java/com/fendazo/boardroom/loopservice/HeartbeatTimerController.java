/*
 * Runs one repeating heartbeat on a java.util.Timer that callers can start, stop and query from
 * any thread. The timer and task fields are guarded by one lock and are set or cleared together.
 * Each scheduled task checks under that lock that it is still the current task before calling the
 * heartbeat, so runs from a stopped task are dropped.
 */
package com.fendazo.boardroom.loopservice;

import java.util.Timer;
import java.util.TimerTask;

final class HeartbeatTimerController {
    /**
     * Lets callers supply the Timer; the two-argument constructor uses a daemon Timer, which does
     * not keep the JVM alive.
     */
    interface TimerFactory {
        Timer create();
    }

    enum StartResult {
        STARTED,
        ALREADY_RUNNING,
        FAILED
    }

    private final Object lock = new Object();
    private final long initialDelayMs;
    private final long periodMs;
    private final TimerFactory timerFactory;
    private Timer timer;
    private TimerTask task;

    HeartbeatTimerController(long initialDelayMs, long periodMs) {
        this(initialDelayMs, periodMs, new TimerFactory() {
            @Override
            public Timer create() {
                return new Timer(true);
            }
        });
    }

    HeartbeatTimerController(
            long initialDelayMs,
            long periodMs,
            TimerFactory timerFactory
    ) {
        if (initialDelayMs < 0) throw new IllegalArgumentException("initialDelayMs must not be negative");
        if (periodMs <= 0) throw new IllegalArgumentException("periodMs must be positive");
        if (timerFactory == null) throw new IllegalArgumentException("timerFactory must not be null");
        this.initialDelayMs = initialDelayMs;
        this.periodMs = periodMs;
        this.timerFactory = timerFactory;
    }

    StartResult start(final Runnable heartbeat) {
        if (heartbeat == null) throw new IllegalArgumentException("heartbeat must not be null");
        synchronized (lock) {
            // Either field being set counts as running; both are always assigned together, so this
            // agrees with isRunning.
            if (timer != null || task != null) return StartResult.ALREADY_RUNNING;
            Timer nextTimer = null;
            TimerTask nextTask = null;
            try {
                nextTimer = timerFactory.create();
                nextTask = createTask(heartbeat);
                // A periodic Timer.schedule uses fixed-delay execution, so a late run pushes later
                // runs back. The fields are set only after scheduling succeeds.
                nextTimer.schedule(nextTask, initialDelayMs, periodMs);
                timer = nextTimer;
                task = nextTask;
                return StartResult.STARTED;
            } catch (RuntimeException exception) {
                // Cancels whatever was built before the failure so no half-made timer thread keeps
                // running.
                cancel(nextTask, nextTimer);
                timer = null;
                task = null;
                return StartResult.FAILED;
            }
        }
    }

    void stop() {
        synchronized (lock) {
            cancel(task, timer);
            task = null;
            timer = null;
        }
    }

    boolean isRunning() {
        synchronized (lock) {
            return timer != null && task != null;
        }
    }

    private TimerTask createTask(final Runnable heartbeat) {
        return new TimerTask() {
            @Override
            public void run() {
                // The heartbeat runs holding the lock, so stop waits for a run in progress, and a
                // slow heartbeat also delays start, stop and isRunning.
                synchronized (lock) {
                    // Ignore runs from a task that has since been replaced or stopped.
                    if (task != this) return;
                    heartbeat.run();
                }
            }
        };
    }

    private static void cancel(TimerTask task, Timer timer) {
        if (task != null) task.cancel();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }
}
