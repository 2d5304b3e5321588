package com.fendazo.boardroom.utils;

/** Room and resource readiness gate; each call is bound to one rendered binding. */
public final class RoomDataReadinessBarrier {
    private String binding = "";
    private boolean roomReady;
    private boolean resourcesReady;

    /**
     * Clears both flags. Later calls naming any other binding change nothing.
     */
    public synchronized void reset(String binding) {
        this.binding = safe(binding);
        roomReady = false;
        resourcesReady = false;
    }

    public synchronized boolean acceptRoom(String expectedBinding) {
        // A mismatched binding leaves the flags untouched. The result is true only after both room
        // and resources have arrived for this binding, in either order.
        if (!binding.equals(safe(expectedBinding))) return false;
        roomReady = true;
        return isReady(expectedBinding);
    }

    public synchronized boolean acceptResources(String expectedBinding) {
        if (!binding.equals(safe(expectedBinding))) return false;
        resourcesReady = true;
        return isReady(expectedBinding);
    }

    public synchronized boolean isReady(String expectedBinding) {
        return binding.equals(safe(expectedBinding)) && roomReady && resourcesReady;
    }

    public synchronized boolean hasRoom(String expectedBinding) {
        return binding.equals(safe(expectedBinding)) && roomReady;
    }

    public synchronized boolean hasResources(String expectedBinding) {
        return binding.equals(safe(expectedBinding)) && resourcesReady;
    }

    /**
     * Null maps to "" without trimming, so a null binding matches the initial state before any
     * reset.
     */
    private static String safe(String value) { return value == null ? "" : value; }
}
