package com.fendazo.boardroom.utils;

import java.util.HashMap;
import java.util.Map;

/** Issues bounded live revisions for retained Room payloads. */
public final class ResourceImageRevisionTracker {
    public static final long DEFAULT_MIN_REFRESH_INTERVAL_MS = 60_000L;
    private final Map<String, Entry> entries = new HashMap<String, Entry>();
    private final long minRefreshIntervalMs;
    private long sequence;

    public ResourceImageRevisionTracker(long minRefreshIntervalMs) {
        // Zero is allowed. Then no cached revision is ever reused and every live call issues a new
        // one.
        if (minRefreshIntervalMs < 0L) throw new IllegalArgumentException("minRefreshIntervalMs");
        this.minRefreshIntervalMs = minRefreshIntervalMs;
    }

    /**
     * Identical payloads reuse one live revision inside the interval. An explicit
     * revision is returned unchanged.
     */
    public synchronized String revision(String explicitRevision, String resourceUrl, String body,
                                        boolean liveRoom, long nowMs) {
        String base = ResourceImagePolicy.revision(explicitRevision, resourceUrl, body, liveRoom);
        // Snapshot rooms and explicit revisions come straight from ResourceImagePolicy.
        if (!liveRoom || base.startsWith("explicit:")) return base;

        String key = safe(body);
        String payload = ResourceImagePolicy.sha256(safe(resourceUrl) + "\n" + key);
        // Entries are keyed by the payload hash, which covers both the URL and the trimmed body,
        // so the same body under another URL keeps its own entry.
        Entry existing = entries.get(payload);
        if (existing != null && existing.payloadHash.equals(payload)) {
            long age = nowMs - existing.issuedAtMs;
            // A negative age (clock moved back) forces a new revision. With 60,000 ms, t=0 issues
            // ":1", t=30,000 reuses it, and t=60,000 issues ":2".
            if (age >= 0L && age < minRefreshIntervalMs) return existing.revision;
        }
        // The sequence makes each issued revision distinct even for an identical payload.
        String revision = "live:" + payload + ":" + (++sequence);
        entries.put(payload, new Entry(payload, revision, nowMs));
        return revision;
    }

    private static String safe(String value) { return value == null ? "" : value.trim(); }

    private static final class Entry {
        final String payloadHash;
        final String revision;
        final long issuedAtMs;

        Entry(String payloadHash, String revision, long issuedAtMs) {
            this.payloadHash = payloadHash;
            this.revision = revision;
            this.issuedAtMs = issuedAtMs;
        }
    }
}
