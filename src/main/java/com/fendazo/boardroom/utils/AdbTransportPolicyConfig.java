/*
 * Builds the USB function list for the ADB policy: it takes the first non-blank of the persisted
 * and active configs, drops empty and "none" entries, rejects the whole input if any entry has
 * characters outside letters, digits and underscore, and appends adb once.
 */
package com.fendazo.boardroom.utils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Normalizes the USB function string and makes sure it includes adb.
 */
public final class AdbTransportPolicyConfig {

    private AdbTransportPolicyConfig() {
    }

    public static String normalizeUsbConfig(String persistedConfig,
                                            String activeConfig) {
        String rawConfig = firstNonEmpty(persistedConfig, activeConfig);
        if (rawConfig == null) {
            return null;
        }

        // Keeps first-seen order and drops duplicates: "mtp, none ,adb" yields mtp then adb,
        // adding adb again changes nothing, giving "mtp,adb"; input of only "none" gives "adb".
        Set<String> functions = new LinkedHashSet<>();
        for (String function : rawConfig.split(",")) {
            String trimmed = function.trim();
            if (trimmed.length() == 0 || "none".equals(trimmed)) {
                continue;
            }
            if (!trimmed.matches("[A-Za-z0-9_]+")) {
                return null;
            }
            functions.add(trimmed);
        }
        functions.add("adb");

        StringBuilder normalized = new StringBuilder();
        for (String function : functions) {
            if (normalized.length() > 0) {
                normalized.append(',');
            }
            normalized.append(function);
        }
        return normalized.toString();
    }

    /**
     * A value of only spaces counts as empty, and the value returned is trimmed.
     */
    private static String firstNonEmpty(String first, String second) {
        if (first != null && first.trim().length() > 0) {
            return first.trim();
        }
        if (second != null && second.trim().length() > 0) {
            return second.trim();
        }
        return null;
    }
}
