/*
 * Guards a one-time startup light takeover request for V1 ring controllers. requestIfNeeded
 * checks, in order, the stop flag, controller type, snapshot readiness and data readiness, and
 * only then calls the supplied Request. A true return marks the takeover as started, so later
 * calls report ALREADY_STARTED. Every method synchronizes on the instance, and stop() cannot be
 * undone.
 */
package com.fendazo.boardroom.utils.hardware;

public final class StartupLightTakeoverController {
    public interface Request {
        boolean request();
    }

    public enum Result {
        STARTED,
        NOT_V1,
        SNAPSHOT_NOT_READY,
        LIGHT_DATA_NOT_READY,
        ALREADY_STARTED,
        STOPPED,
        RETRYABLE_FAILURE
    }

    /**
     * Set only while request() runs. The method holds the lock during that time, so only a
     * re-entrant call from inside request() can see it, and that call gets ALREADY_STARTED.
     */
    private boolean requestInFlight;
    private boolean takeoverStarted;
    private boolean stopped;

    public synchronized Result requestIfNeeded(HardwareProfile.LedControllerType controllerType,
                                               boolean lightSnapshotReady,
                                               boolean lightDataReady,
                                               Request request) {
        if (stopped) {
            return Result.STOPPED;
        }
        if (!V1ResourceConvergenceController.supports(controllerType)) {
            return Result.NOT_V1;
        }
        if (!lightSnapshotReady) {
            return Result.SNAPSHOT_NOT_READY;
        }
        if (!lightDataReady) {
            return Result.LIGHT_DATA_NOT_READY;
        }
        if (takeoverStarted || requestInFlight) {
            return Result.ALREADY_STARTED;
        }
        // A null request counts as retryable and leaves the state untouched, so a later call can
        // supply one.
        if (request == null) {
            return Result.RETRYABLE_FAILURE;
        }
        requestInFlight = true;
        // A false return and a RuntimeException both leave takeoverStarted false, so the next call
        // may try again.
        try {
            if (!request.request()) {
                return Result.RETRYABLE_FAILURE;
            }
            takeoverStarted = true;
            return Result.STARTED;
        } catch (RuntimeException ignored) {
            return Result.RETRYABLE_FAILURE;
        } finally {
            requestInFlight = false;
        }
    }

    /**
     * Nothing clears stopped, so every later request returns STOPPED. hasStarted keeps its value.
     */
    public synchronized void stop() {
        stopped = true;
    }

    public synchronized boolean hasStarted() {
        return takeoverStarted;
    }
}
