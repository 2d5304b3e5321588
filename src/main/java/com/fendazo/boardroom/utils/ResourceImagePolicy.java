package com.fendazo.boardroom.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Pure, Android-free policy for Room image resources. Malformed optional image
 * data selects the caller's default resource.
 */
public final class ResourceImagePolicy {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ResourceImagePolicy() {
    }

    public static final class Selection {
        public final String value;
        public final boolean accepted;
        public final String reason;

        private Selection(String value, boolean accepted, String reason) {
            this.value = value;
            this.accepted = accepted;
            this.reason = reason;
        }
    }

    public static Selection select(String fallback, boolean hasKey, boolean optionNull,
                                   String candidate) {
        String def = safe(fallback);
        if (!hasKey) return new Selection(def, false, "missing");
        if (optionNull) return new Selection(def, false, "null");
        String value = safe(candidate);
        if (value.length() == 0 || "null".equalsIgnoreCase(value)) {
            return new Selection(def, false, "empty");
        }
        if (!isValidResourcePath(value)) return new Selection(def, false, "invalid");
        return new Selection(value, true, "accepted");
    }

    /**
     * Accepts relative paths and http(s) URLs; rejects other schemes, backslashes,
     * line breaks, NUL characters and ".." segments.
     */
    public static boolean isValidResourcePath(String value) {
        String p = safe(value);
        if (p.length() == 0 || p.length() > 2048 || "null".equalsIgnoreCase(p)) return false;
        String lower = p.toLowerCase(Locale.US);
        if (lower.startsWith("file:") || lower.startsWith("data:")
                || lower.startsWith("javascript:") || lower.startsWith("content:")) return false;
        int colon = p.indexOf(':');
        int slash = p.indexOf('/');
        if (colon > 0 && (slash < 0 || colon < slash)
                && !lower.startsWith("http://") && !lower.startsWith("https://")) return false;
        if (p.contains("\\") || p.contains("\r") || p.contains("\n") || p.contains("\u0000")) return false;
        String[] parts = p.split("/");
        for (String part : parts) {
            if ("..".equals(part)) return false;
        }
        return true;
    }

    /** Stable across binding churn when explicit; content/live digest otherwise. */
    public static String revision(String explicitRevision, String resourceUrl, String body,
                                  boolean liveRoom) {
        String revision = safe(explicitRevision);
        if (revision.length() > 0 && revision.length() <= 512 && !containsControlCharacter(revision)) {
            return "explicit:" + revision;
        }
        String digest = sha256(safe(resourceUrl) + "\n" + safe(body));
        return (liveRoom ? "live:" : "snapshot:") + digest;
    }

    public static String bindingKey(String bindingId, String resourceUrl) {
        String binding = safe(bindingId);
        String url = safe(resourceUrl);
        if (binding.length() == 0 || url.length() == 0) return "";
        return sha256(binding + "\n" + url);
    }

    public static String sha256(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(safe(value).getBytes(UTF_8));
            StringBuilder out = new StringBuilder(hash.length * 2);
            for (byte b : hash) out.append(String.format(Locale.US, "%02x", b & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException("sha256-unavailable", e);
        }
    }

    public static String hashPrefix(String value) {
        String hash = sha256(value);
        return hash.substring(0, Math.min(12, hash.length()));
    }

    private static boolean containsControlCharacter(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (Character.isISOControl(value.charAt(i))) return true;
        }
        return false;
    }

    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
