/*
 * Builds shell command strings for a V1 LED trigger file and holds the rules for when a write or
 * convergence applies. Color commands write 0x03, wait, then write the color code several times
 * with pauses. Power commands repeat one write in a loop. Each builder returns an empty list for
 * unusable input and otherwise exactly one command string.
 */
package com.fendazo.boardroom.utils.hardware;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class V1LedCommandPlan {
    public static final long ATTEMPT_INTERVAL_MS = 50L;
    public static final long COLOR_TARGET_INTERVAL_MS = 200L;
    public static final long COLOR_WAKE_SETTLE_MS = 500L;
    public static final int WAKE_ATTEMPTS = 4;
    public static final int COLOR_TARGET_ATTEMPTS = 4;

    /**
     * These are seconds for the shell sleep command, equal to the 50, 500 and 200 ms constants
     * above. Editing one member of a pair does not update the other.
     */
    private static final String SHELL_WAKE_DELAY = "0.05";
    private static final String SHELL_COLOR_WAKE_SETTLE = "0.5";
    private static final String SHELL_COLOR_TARGET_INTERVAL = "0.2";

    private V1LedCommandPlan() {
    }

    /**
     * Rejects a null or empty path and any colorHex that is not exactly two hex digits, in either
     * case. For "a0", the command writes 0x03 (exit 11 on failure), sleeps 0.5 s, then writes 0xA0
     * four times with 0.2 s sleeps between writes but not after the last (exit 12 on failure).
     */
    public static List<String> colorCommands(String triggerPath, String colorHex) {
        if (triggerPath == null || triggerPath.length() == 0
                || colorHex == null || !colorHex.matches("(?i)[0-9a-f]{2}")) {
            return Collections.emptyList();
        }
        String upperHex = colorHex.toUpperCase(Locale.US);
        // The distinct exit codes let the caller tell a failed wake write from a failed color
        // write.
        String command = "echo w 0x03 > " + triggerPath + " || exit 11; "
                + "sleep " + SHELL_COLOR_WAKE_SETTLE + "; "
                + "i=0; while [ $i -lt " + COLOR_TARGET_ATTEMPTS + " ]; do "
                + "echo w 0x" + upperHex + " > " + triggerPath + " || exit 12; "
                + "i=$((i+1)); "
                + "if [ $i -lt " + COLOR_TARGET_ATTEMPTS + " ]; then "
                + "sleep " + SHELL_COLOR_TARGET_INTERVAL + "; "
                + "fi; "
                + "done";
        return Collections.singletonList(command);
    }

    /**
     * On writes 0x03 and off writes 0x02. The loop writes the value four times with a 0.05 s sleep
     * after each, and exits with 13 on the first failed write.
     */
    public static List<String> powerCommands(String triggerPath, boolean on) {
        if (triggerPath == null || triggerPath.length() == 0) {
            return Collections.emptyList();
        }
        String value = on ? "0x03" : "0x02";
        String command = "echo w " + value + " > " + triggerPath + " || exit 13; "
                + "sleep " + SHELL_WAKE_DELAY + ";";
        return Collections.singletonList(loop(command));
    }

    /**
     * Skips a write only when the color is unchanged and equals the last accepted command color,
     * unless source is exactly "resources-updated". For example, sameColor true, desired "04",
     * accepted "04" and source "tick" gives false. A null desiredColor always writes.
     */
    public static boolean shouldWrite(boolean sameColor, String desiredColor,
                                      String commandAcceptedColor, String source) {
        if (sameColor && desiredColor != null && desiredColor.equals(commandAcceptedColor)) {
            return "resources-updated".equals(source);
        }
        return true;
    }

    /**
     * Convergence sources always write, even while hardware access is in flight. Other sources
     * hold off while hardware access or a color write is pending, and then write only when the
     * color changed.
     */
    public static boolean shouldWriteDuringConvergence(boolean sameColor, boolean hardwareAccessInFlight,
                                                       boolean pendingColorWrite, String source) {
        if (isConvergenceSource(source)) {
            return true;
        }
        if (hardwareAccessInFlight || pendingColorWrite) {
            return false;
        }
        return !sameColor;
    }

    /**
     * Matches by prefix, so any suffix such as an attempt number still counts. Null returns false.
     */
    public static boolean isConvergenceSource(String source) {
        return source != null && (source.startsWith("resources-convergence-")
                || source.startsWith("state-convergence-")
                || source.startsWith("startup-snapshot-ready-convergence-"));
    }

    /**
     * Returns true only when desired is non-null and equals both the applied color and the last
     * terminal color.
     */
    public static boolean isExhaustionApplicable(String desiredColor,
                                                 String currentAppliedColor,
                                                 String lastTerminal) {
        return desiredColor != null && desiredColor.equals(currentAppliedColor)
                && desiredColor.equals(lastTerminal);
    }

    // Wraps a shell command so it runs WAKE_ATTEMPTS times.
    private static String loop(String command) {
        // The command must end in ";" because the counter step is appended after a space.
        return "i=0; while [ $i -lt " + WAKE_ATTEMPTS + " ]; do " + command + " i=$((i+1)); done";
    }
}
