package com.fendazo.boardroom.utils;

/** Redacted binding-scoped image lifecycle evidence. */
public final class ResourceImageDiagnostics {
    private static final String TAG = "OPM-ResourceImage";

    private ResourceImageDiagnostics() {
    }

    public static void record(String role, String event, String bindingKey,
                              String url, String revision, long length, String failure) {
        // Binding, URL and revision are never logged raw. Binding shows its first 12 characters,
        // URL and revision a 12-hex hash prefix. Blank values print "none", and a negative length
        // prints 0.
        LogUtil.i(TAG, "type=" + safe(role) + " event=" + safe(event)
                + " bindingHash=" + prefix(bindingKey)
                + " urlHash=" + prefixHash(url)
                + " revisionHash=" + prefixHash(revision)
                + " length=" + Math.max(0L, length)
                + " time=" + System.currentTimeMillis()
                + " failure=" + safe(failure));
    }

    private static String prefixHash(String value) {
        return value == null || value.trim().length() == 0 ? "none" : ResourceImagePolicy.hashPrefix(value);
    }

    private static String prefix(String value) {
        String candidate = safe(value);
        return candidate.length() == 0 ? "none" : candidate.substring(0, Math.min(12, candidate.length()));
    }

    private static String safe(String value) {
        return value == null || value.trim().length() == 0 ? "none" : value.trim();
    }
}
