/*
 * Schedules a series of delayed convergence attempts for V1 ring controllers and cancels them on
 * restart or stop. Each restart bumps a generation counter, cancels all pending tasks, reports the
 * start and then schedules one task per delay. Each task re-checks the generation under the lock,
 * so an attempt from an older run, or one after stop(), is dropped even if cancel came too late.
 * Scheduling goes through the Scheduler interface, and ExecutorScheduler implements it over a
 * ScheduledExecutorService.
 */
package com.fendazo.boardroom.utils.hardware;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class V1ResourceConvergenceController {
    /**
     * All delays are handed to the scheduler from within restart, so with ExecutorScheduler they
     * count from the restart, not from the previous attempt. Changing this public array affects
     * only controllers built afterwards, because the constructor clones it.
     */
    public static final long[] DEFAULT_DELAYS_MS = new long[]{0L, 1000L, 3000L};

    public interface Cancellable {
        void cancel();
    }

    public interface Scheduler {
        Cancellable schedule(Runnable task, long delayMs);
    }

    public interface Callback {
        void onStarted(long generation, int totalAttempts);

        void onAttempt(long generation, int attemptIndex, int totalAttempts);
    }

    private final Scheduler scheduler;
    private final long[] delaysMs;
    private final List<Cancellable> pending = new ArrayList<>();
    private long generation;
    private boolean stopped;

    /**
     * The clone keeps later changes to the caller's array from altering scheduling. An empty array
     * is rejected because a run would have no attempts.
     */
    public V1ResourceConvergenceController(Scheduler scheduler, long[] delaysMs) {
        if (scheduler == null || delaysMs == null || delaysMs.length == 0) {
            throw new IllegalArgumentException("scheduler-and-delays-required");
        }
        this.scheduler = scheduler;
        this.delaysMs = delaysMs.clone();
    }

    public V1ResourceConvergenceController(Scheduler scheduler) {
        this(scheduler, DEFAULT_DELAYS_MS);
    }

    public static boolean supports(HardwareProfile.LedControllerType controllerType) {
        return controllerType == HardwareProfile.LedControllerType.V1_RING_SYSFS;
    }

    /**
     * Restarts only for V1, a non-null new state that differs from the old one, and a source that
     * is not itself convergence, so convergence-driven updates do not restart the run. A null
     * oldState with a non-null newState counts as a change.
     */
    public static boolean shouldRestartForState(HardwareProfile.LedControllerType controllerType,
                                                String oldState, String newState, String source) {
        return supports(controllerType) && newState != null
                && !V1LedCommandPlan.isConvergenceSource(source)
                && !newState.equals(oldState);
    }

    /**
     * onStarted runs while the lock is held and before any task is scheduled. Returns the new
     * generation: 1 on the first restart of a new controller, and 3 after restart, stop, restart.
     */
    public synchronized long restart(final Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback-required");
        }
        // Clearing stopped lets restart revive a stopped controller.
        stopped = false;
        cancelPendingLocked();
        final long token = generation + 1L;
        generation = token;
        final int total = delaysMs.length;
        callback.onStarted(token, total);
        for (int i = 0; i < total; i++) {
            final int attempt = i;
            Cancellable cancellable = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Skip attempts from a stopped or superseded generation.
                    synchronized (V1ResourceConvergenceController.this) {
                        if (stopped || generation != token) {
                            return;
                        }
                    }
                    // Runs without the lock, so a restart or stop can happen during onAttempt. The
                    // token passed tells the callback which run the attempt belongs to.
                    callback.onAttempt(token, attempt, total);
                }
            }, delaysMs[i]);
            pending.add(cancellable);
        }
        return token;
    }

    /**
     * Bumping the generation makes tasks that escaped cancellation see a mismatch and return.
     */
    public synchronized void stop() {
        stopped = true;
        generation += 1L;
        cancelPendingLocked();
    }

    public synchronized long getGeneration() {
        return generation;
    }

    /**
     * Callers must hold the lock. Cancels and then forgets every handle, so pending only ever
     * holds the current run's tasks.
     */
    private void cancelPendingLocked() {
        for (Cancellable task : pending) {
            task.cancel();
        }
        pending.clear();
    }

    public static final class ExecutorScheduler implements Scheduler {
        private final ScheduledExecutorService executor;

        public ExecutorScheduler(ScheduledExecutorService executor) {
            if (executor == null) {
                throw new IllegalArgumentException("executor-required");
            }
            this.executor = executor;
        }

        @Override
        public Cancellable schedule(Runnable task, long delayMs) {
            // cancel(false) lets an attempt that is already running finish and prevents only those
            // not yet started.
            final ScheduledFuture<?> future = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
            return new Cancellable() {
                @Override
                public void cancel() {
                    future.cancel(false);
                }
            };
        }
    }
}
