package com.fendazo.boardroom.utils;

/** Binding-scoped fail-open image request state. */
public final class ResourceImageRequestState {
    public enum DisplayChoice {LAST_SUCCESS, DEFAULT}

    public static final class Request {
        public final long generation;
        public final String bindingKey;
        public final String url;
        public final String revision;
        public final boolean changed;

        private Request(long generation, String bindingKey, String url, String revision,
                        boolean changed) {
            this.generation = generation;
            this.bindingKey = bindingKey;
            this.url = url;
            this.revision = revision;
            this.changed = changed;
        }
    }

    private String bindingKey = "";
    private String url = "";
    private String revision = "";
    private boolean hasLastSuccess;
    private long generation;

    /**
     * generation advances only when the trimmed key, URL or revision changes. Repeating the same
     * triple keeps in-flight requests current. hasLastSuccess is always overwritten with the
     * caller's value.
     */
    public synchronized Request begin(String bindingKey, String url, String revision,
                                      boolean hasLastSuccess) {
        String key = safe(bindingKey);
        String resource = safe(url);
        String exactRevision = safe(revision);
        boolean changed = !key.equals(this.bindingKey) || !resource.equals(this.url)
                || !exactRevision.equals(this.revision);
        if (changed) {
            generation++;
            this.bindingKey = key;
            this.url = resource;
            this.revision = exactRevision;
        }
        this.hasLastSuccess = hasLastSuccess;
        return new Request(generation, this.bindingKey, this.url, this.revision, changed);
    }

    /**
     * Comparing generation rejects a request from an earlier round even if the strings match
     * again. For example, A→B→A gives A a new generation.
     */
    public synchronized boolean isCurrent(Request request) {
        return request != null && request.generation == generation
                && request.bindingKey.equals(bindingKey)
                && request.url.equals(url) && request.revision.equals(revision);
    }

    /** A stale failure is discarded; a current failure continues fail-open. */
    public synchronized DisplayChoice onFailure(Request request) {
        // Both paths choose from hasLastSuccess only. A failure never changes state.
        if (!isCurrent(request)) return hasLastSuccess ? DisplayChoice.LAST_SUCCESS : DisplayChoice.DEFAULT;
        return hasLastSuccess ? DisplayChoice.LAST_SUCCESS : DisplayChoice.DEFAULT;
    }

    public synchronized boolean onSuccess(Request request) {
        // A stale success is ignored, so an old load cannot mark the current binding as having
        // succeeded.
        if (!isCurrent(request)) return false;
        hasLastSuccess = true;
        return true;
    }

    public synchronized DisplayChoice currentDisplay() {
        return hasLastSuccess ? DisplayChoice.LAST_SUCCESS : DisplayChoice.DEFAULT;
    }

    private static String safe(String value) { return value == null ? "" : value.trim(); }
}
