/*
 * Turns a status code into a color read from the "Setting" preferences, maps it through
 * LedColorMapper for the current HardwareProfile, and drives one of three controllers: writes to a
 * proc file, JNI seek calls, or root shell commands against a sysfs node. Every state-changing
 * public method is synchronized on the singleton and shares nowColor, hardwareStateKnown, a last
 * decision key that keeps each distinct outcome from being logged twice in a row, and a failure
 * counter that stops non-convergence retries of one key after three straight failures. For the
 * sysfs controller, success only means the commands were accepted, so repeat detection uses
 * V1CommandState and a convergence window that beginV1ResourceConvergence opens and finish or
 * cancel closes. Each successful change posts NewChangeBar on EventBus.
 */
package com.fendazo.boardroom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.elcapi.jnielc;
import com.fendazo.boardroom.utils.events.NewChangeBar;
import com.fendazo.boardroom.utils.hardware.HardwareProfile;
import com.fendazo.boardroom.utils.hardware.LedColorMapper;
import com.fendazo.boardroom.utils.hardware.V1CommandState;
import com.fendazo.boardroom.utils.hardware.V1LedCommandPlan;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LightUtil {
    private static final String TAG = "OPM-LedControl";
    /**
     * Sysfs node that the V1 command plans target; applyV1Color and applyOpen check that it exists
     * before running commands.
     */
    private static final String V1_NODE = "/sys/devices/platform/led_con_h/zigbee_reset";

    // 空闲
    public static final int FREE = 0;
    // 忙碌
    public static final int BUSY = 1;
    // 开启
    public static final int OPENED = 1;
    // 关闭
    public static final int CLOSED = 0;
    // 使用中
    public static final int EMPLOYING = 2;
    // 离线
    public static final int OFFLINE = 3;

    private static final LightUtil INSTANCE = new LightUtil();
    private static final String V3_NODE ="/proc/oem_gpio";
    /**
     * Passed to jnielc.ledseek in pairs, a plain and a _LEFT code for each channel, whenever the
     * matching channel-mask bit is set.
     */
    private static final int SEEK_RED = 0xA1;
    private static final int SEEK_GREEN = 0xA2;
    private static final int SEEK_BLUE = 0xA3;
    private static final int SEEK_RED_LEFT = 0xB1;
    private static final int SEEK_GREEN_LEFT = 0xB2;
    private static final int SEEK_BLUE_LEFT = 0xB3;
    /**
     * Number of consecutive failures of one decision key after which allowHardwareAttempt refuses
     * further non-convergence attempts for that key.
     */
    private static final int MAX_HARDWARE_ATTEMPTS = 3;

    // 忙碌颜色
    private String busyColor="";
    // 空闲颜色
    private String freeColor="";
    // 使用中
    private String employingColor="";
    // 离线
    private String offlineColor="";
    /**
     * Key of the last decision logged; an unchanged key is not logged again on skip paths. It is
     * also an input to isExhaustionApplicable and is copied when a convergence batch finishes.
     */
    private String lastDecisionKey="";
    /**
     * Cleared before each attempt, filled by the apply helpers on failure, and appended to the log
     * line.
     */
    private String lastFailureReason="";
    private String failedDecisionKey="";
    private int failedDecisionAttempts;
    /**
     * True only after a confirmed non-V1 write or setNowColor; V1 writes and every failure set it
     * false, so the non-V1 repeat check fires only when the hardware state is actually known.
     */
    private boolean hardwareStateKnown;
    private boolean v1ConvergenceActive;
    /**
     * cancelV1ResourceConvergence increments this, so a late finish call from a cancelled batch no
     * longer matches: begin(5), cancel makes it 6, and finish(5) then does nothing.
     */
    private long v1ConvergenceGeneration;
    private final V1CommandState v1CommandState = new V1CommandState();
    /**
     * Set to the last decision key when a batch finishes and cleared by begin and cancel;
     * isExhaustionApplicable compares it with the current and last keys.
     */
    private String v1ConvergenceExhaustedDecisionKey = "";

    private LightUtil() {}

    public static LightUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Last protocol color written; empty after an off or a power-on, in which case
     * hardwareStateKnown tells whether the empty value means off or unknown.
     */
    String nowColor = "";

    public synchronized String getNowColor() {
        return nowColor;
    }

    /** Records the given color as the known hardware state. */
    public synchronized void setNowColor(String nowColor) {
        // A null is stored as empty, which the non-V1 off path then treats as already off.
        this.nowColor = nowColor == null ? "" : nowColor;
        hardwareStateKnown = true;
    }

    /** Marks a V1 resource convergence batch as active for the given generation. */
    public synchronized void beginV1ResourceConvergence(long generation) {
        // Only the window flags change here; the recorded V1 command state is kept.
        v1ConvergenceGeneration = generation;
        v1ConvergenceActive = true;
        v1ConvergenceExhaustedDecisionKey = "";
    }

    /**
     * A generation other than the current one is ignored, so a cancelled batch cannot close a
     * newer window.
     */
    public synchronized void finishV1ResourceConvergence(long generation) {
        if (v1ConvergenceGeneration == generation) {
            v1ConvergenceActive = false;
            v1ConvergenceExhaustedDecisionKey = lastDecisionKey;
        }
    }

    public synchronized void cancelV1ResourceConvergence() {
        v1ConvergenceGeneration++;
        v1ConvergenceActive = false;
        v1ConvergenceExhaustedDecisionKey = "";
    }

    public void setLed(int state) {
        setLed(state, "legacy");
    }

    /**
     * Applies the configured color for the given state and suppresses identical repeats.
     */
    public synchronized void setLed(int state, String source) {
        // Preferences are reread on every call, so a changed color takes effect on the next
        // request.
        init();
        String configuredColor = getConfiguredColor(state);
        HardwareProfile profile = HardwareProfile.current();
        HardwareProfile.LedControllerType controllerType = profile.getLedControllerType();
        LedColorMapper.Mapping mapping = LedColorMapper.map(controllerType, configuredColor);
        // Joins profile id, controller type, state and mapped protocol color with "|", so a new
        // preference color yields a new key even when the state code stays the same.
        String decisionKey = profile.getProfileId() + "|" + controllerType + "|" + state
                + "|" + mapping.getProtocolColor();
        // Without a controller nothing is written; the outcome is logged only when the key differs
        // from the last one logged.
        if (!profile.hasLedController()) {
            if (!decisionKey.equals(lastDecisionKey)) {
                logDecision(source, profile, state, mapping, nowColor, "no-op", "unknown-hardware");
                lastDecisionKey = decisionKey;
            }
            return;
        }
        if (!mapping.isSupported()) {
            if (!decisionKey.equals(lastDecisionKey)) {
                logDecision(source, profile, state, mapping, nowColor, "unsupported", mapping.getReason());
                lastDecisionKey = decisionKey;
            }
            return;
        }
        boolean v1Zigbee = controllerType == HardwareProfile.LedControllerType.V1_RING_SYSFS;
        boolean convergenceWrite = V1LedCommandPlan.isConvergenceSource(source);
        // Non-V1 repeats need known hardware plus the same color. V1 repeats are whatever
        // shouldWriteDuringConvergence rejects, given whether this color was already accepted,
        // whether a window is open, whether exhaustion applies, and the source.
        boolean duplicate = !v1Zigbee
                ? hardwareStateKnown && mapping.getProtocolColor().equals(nowColor)
                : !V1LedCommandPlan.shouldWriteDuringConvergence(
                v1CommandState.isAcceptedFor(mapping.getProtocolColor()),
                v1ConvergenceActive,
                V1LedCommandPlan.isExhaustionApplicable(decisionKey, v1ConvergenceExhaustedDecisionKey,
                        lastDecisionKey),
                source);
        if (duplicate) {
            if (!decisionKey.equals(lastDecisionKey)) {
                logDecision(source, profile, state, mapping, mapping.getProtocolColor(), "deduplicated", "");
                lastDecisionKey = decisionKey;
            }
            return;
        }
        // Convergence sources skip the retry cap; all other sources stop after three failures of
        // this key.
        if (!convergenceWrite && !allowHardwareAttempt(decisionKey)) {
            return;
        }

        String result;
        lastFailureReason = "";
        boolean applied = false;
        // Any other controller type that still reports a controller fails with "no-controller" and
        // counts as a failure.
        switch (controllerType) {
            case V3_RGB_GPIO:
                applied = applyV3Color(mapping);
                break;
            case V2_DUAL_ZONE_JNI:
                applied = applyV2Color(mapping);
                break;
            case V1_RING_SYSFS:
                applied = applyV1Color(mapping.getProtocolColor());
                break;
            default:
                lastFailureReason = "no-controller";
                break;
        }
        if (applied) {
            nowColor = mapping.getProtocolColor();
            // V1 success only proves the commands were accepted, so the color goes to
            // v1CommandState and the hardware state stays unknown; other controllers become known,
            // which enables the next repeat check.
            if (v1Zigbee) {
                v1CommandState.recordAttempt(mapping.getProtocolColor(), true);
                hardwareStateKnown = false;
            } else {
                hardwareStateKnown = true;
            }
            // A success of any key resets the counter, so a failed key gets fresh attempts after
            // some other write succeeds.
            clearHardwareFailure();
            result = v1Zigbee ? "command-accepted-unverified" : "applied";
            EventBus.getDefault().post(new NewChangeBar());
        } else {
            if (v1Zigbee) {
                v1CommandState.recordAttempt(mapping.getProtocolColor(), false);
            }
            // After a failure the state is unknown, so an identical non-V1 request is not skipped
            // as a repeat, while recordHardwareFailure moves the key toward the retry cap.
            hardwareStateKnown = false;
            recordHardwareFailure(decisionKey);
            result = "failed";
        }
        // Every real attempt is logged, even when its key equals the previous one.
        lastDecisionKey = decisionKey;
        logDecision(source, profile, state, mapping, nowColor,
                result, lastFailureReason + retrySuffix(applied));
    }

    public void turnOnOrOff(int state) {
        turnOnOrOff(state, "legacy");
    }

    /**
     * Turns the light off for CLOSED, otherwise powers the controller on.
     */
    public synchronized void turnOnOrOff(int state, String source) {
        HardwareProfile profile = HardwareProfile.current();
        HardwareProfile.LedControllerType controllerType = profile.getLedControllerType();
        lastFailureReason = "";
        if (state == CLOSED) {
            String decisionKey = profile.getProfileId() + "|" + controllerType + "|off";
            // The mapping of an empty color is handed to the V2 and V3 writers, which turn the
            // LEDs off when the protocol color is empty.
            LedColorMapper.Mapping mapping = LedColorMapper.map(controllerType, "");
            if (!profile.hasLedController()) {
                if (!decisionKey.equals(lastDecisionKey)) {
                    logDecision(source, profile, -1, mapping, nowColor, "no-op", "unknown-hardware");
                    lastDecisionKey = decisionKey;
                }
                return;
            }
            boolean v1Zigbee = controllerType == HardwareProfile.LedControllerType.V1_RING_SYSFS;
            boolean convergenceWrite = V1LedCommandPlan.isConvergenceSource(source);
            // For V1 the question is whether an empty command (off) is already accepted; other
            // controllers count as already off when the state is known and nowColor is empty.
            boolean duplicate = v1Zigbee
                    ? !V1LedCommandPlan.shouldWriteDuringConvergence(
                    v1CommandState.isAcceptedFor(""), v1ConvergenceActive,
                    V1LedCommandPlan.isExhaustionApplicable(decisionKey, v1ConvergenceExhaustedDecisionKey,
                            lastDecisionKey),
                    source)
                    : hardwareStateKnown && nowColor.length() == 0;
            if (duplicate) {
                if (!decisionKey.equals(lastDecisionKey)) {
                    logDecision(source, profile, -1, mapping, "", "off-deduplicated", "");
                    lastDecisionKey = decisionKey;
                }
                return;
            }
            if (!convergenceWrite && !allowHardwareAttempt(decisionKey)) {
                return;
            }

            // On V1 the off path sends the power-off plan directly, without the node existence
            // check that applyV1Color makes.
            boolean applied = applyOff(controllerType, mapping);
            String result;
            if (applied) {
                nowColor = "";
                if (v1Zigbee) {
                    v1CommandState.recordAttempt("", true);
                    hardwareStateKnown = false;
                } else {
                    hardwareStateKnown = true;
                }
                clearHardwareFailure();
                result = v1Zigbee ? "command-accepted-unverified" : "off-applied";
                EventBus.getDefault().post(new NewChangeBar());
            } else {
                if (v1Zigbee) {
                    v1CommandState.recordAttempt("", false);
                }
                hardwareStateKnown = false;
                recordHardwareFailure(decisionKey);
                result = "off-failed";
            }
            lastDecisionKey = decisionKey;
            logDecision(source, profile, -1, mapping, nowColor,
                    result, lastFailureReason + retrySuffix(applied));
            return;
        }

        // Power-on has no repeat check, so every call with a controller tries the hardware unless
        // the retry cap blocks it, and convergence sources get no bypass here.
        String decisionKey = profile.getProfileId() + "|" + controllerType + "|open";
        LedColorMapper.Mapping mapping = LedColorMapper.map(controllerType, "");
        if (!profile.hasLedController()) {
            if (!decisionKey.equals(lastDecisionKey)) {
                logDecision(source, profile, -1, mapping, nowColor, "no-op", "unknown-hardware");
                lastDecisionKey = decisionKey;
            }
            return;
        }
        if (!allowHardwareAttempt(decisionKey)) {
            return;
        }
        boolean applied = applyOpen(controllerType);
        String result;
        // After power-on the color is reset to unknown, so the next non-V1 setLed is never skipped
        // as a repeat.
        if (applied) {
            hardwareStateKnown = false;
            nowColor = "";
            if (controllerType == HardwareProfile.LedControllerType.V1_RING_SYSFS) {
                v1CommandState.clear();
            }
            clearHardwareFailure();
            result = controllerType == HardwareProfile.LedControllerType.V1_RING_SYSFS
                    ? "command-accepted-unverified" : "open-applied";
            EventBus.getDefault().post(new NewChangeBar());
        } else {
            // A failed power-on leaves hardwareStateKnown and nowColor untouched.
            recordHardwareFailure(decisionKey);
            result = "open-failed";
        }
        lastDecisionKey = decisionKey;
        logDecision(source, profile, -1, mapping, nowColor, result,
                lastFailureReason + retrySuffix(applied));
    }

    /**
     * An empty color sends the power-off plan instead of a color plan.
     */
    private boolean applyV1Color(String color) {
        if (!new File(V1_NODE).exists()) {
            lastFailureReason = "v1-controller-node-missing";
            return false;
        }
        List<String> commands = color.length() == 0
                ? V1LedCommandPlan.powerCommands(V1_NODE, false)
                : V1LedCommandPlan.colorCommands(V1_NODE, color);
        return executeV1Commands(commands);
    }

    /**
     * Runs every command even after one fails and counts the successes; any shortfall fails the
     * whole plan, for example "v1-command-failed-successes-2-of-3". An empty plan is rejected
     * before anything runs.
     */
    private boolean executeV1Commands(List<String> commands) {
        if (commands.isEmpty()) {
            lastFailureReason = "v1-command-plan-invalid";
            return false;
        }
        int successfulCommands = 0;
        for (int commandIndex = 0; commandIndex < commands.size(); commandIndex++) {
            if (DeviceUtil.exeCmdByRootChecked(commands.get(commandIndex))) {
                successfulCommands++;
            }
        }
        if (successfulCommands != commands.size()) {
            lastFailureReason = "v1-command-failed-successes-" + successfulCommands
                    + "-of-" + commands.size();
            return false;
        }
        return true;
    }

    /**
     * seekstop always runs in the finally block. Any Throwable from the native calls, including a
     * library that fails to load, becomes a "v2-api-" failure reason. Mask bit 0x02 writes the
     * green pair, 0x01 the red pair and 0x04 the blue pair, always in that order, each with the
     * value 50.
     */
    private boolean applyV2Color(LedColorMapper.Mapping mapping) {
        try {
            jnielc.seekstart();
            if (mapping.getProtocolColor().length() == 0) {
                jnielc.ledoff();
            } else {
                if ((mapping.getChannelMask() & 0x02) != 0) {
                    jnielc.ledseek(SEEK_GREEN, 50);
                    jnielc.ledseek(SEEK_GREEN_LEFT, 50);
                }
                if ((mapping.getChannelMask() & 0x01) != 0) {
                    jnielc.ledseek(SEEK_RED, 50);
                    jnielc.ledseek(SEEK_RED_LEFT, 50);
                }
                if ((mapping.getChannelMask() & 0x04) != 0) {
                    jnielc.ledseek(SEEK_BLUE, 50);
                    jnielc.ledseek(SEEK_BLUE_LEFT, 50);
                }
            }
            return true;
        } catch (Throwable throwable) {
            lastFailureReason = "v2-api-" + throwable.getClass().getSimpleName();
            return false;
        } finally {
            try {
                jnielc.seekstop();
            } catch (Throwable ignored) {}
        }
    }

    /**
     * The off sequence is always written first; a failure there aborts. An empty protocol color
     * stops after the off sequence, and otherwise the channel writes follow.
     */
    private boolean applyV3Color(LedColorMapper.Mapping mapping) {
        List<String> commands = getV3Mode(mapping.getChannelMask());
        boolean offApplied = runLightCmd(getV3OffMode());
        if (!offApplied) {
            return false;
        }
        return mapping.getProtocolColor().length() == 0 || runLightCmd(commands);
    }

    /**
     * Mask 0x05 yields ["io21", "io31"]; mask 0 yields an empty list, which runLightCmd still
     * reports as success if the node opens.
     */
    private List<String> getV3Mode(int channelMask) {
        List<String> commands = new ArrayList<>();
        if ((channelMask & 0x04) != 0) {
            commands.add("io21");
        }
        if ((channelMask & 0x01) != 0) {
            commands.add("io31");
        }
        if ((channelMask & 0x02) != 0) {
            commands.add("io41");
        }
        return commands;
    }

    private List<String> getV3OffMode() {
        List<String> list = new ArrayList<>();
        list.add("io20");
        list.add("io30");
        list.add("io40");
        return list;
    }

    /**
     * Writes every string through one stream, with no separators, and returns true only if the
     * node opens and all writes and the flush succeed.
     */
    private boolean runLightCmd(List<String> colors) {
        try (FileOutputStream fos = new FileOutputStream(V3_NODE)){
            for (String string :colors){
                fos.write(string.getBytes());
            }
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            lastFailureReason = "v3-controller-node-missing";
        } catch (IOException e) {
            lastFailureReason = "v3-controller-io-" + e.getClass().getSimpleName();
        }
        return false;
    }

    private boolean applyOff(HardwareProfile.LedControllerType controllerType,
                             LedColorMapper.Mapping blackMapping) {
        switch (controllerType) {
            case V3_RGB_GPIO:
                return applyV3Color(blackMapping);
            case V2_DUAL_ZONE_JNI:
                return applyV2Color(blackMapping);
            case V1_RING_SYSFS:
                return executeV1Commands(V1LedCommandPlan.powerCommands(V1_NODE, false));
            default:
                lastFailureReason = "no-controller";
                return false;
        }
    }

    private boolean applyOpen(HardwareProfile.LedControllerType controllerType) {
        if (controllerType == HardwareProfile.LedControllerType.V1_RING_SYSFS) {
            if (!new File(V1_NODE).exists()) {
                lastFailureReason = "v1-controller-node-missing";
                return false;
            }
            return executeV1Commands(V1LedCommandPlan.powerCommands(V1_NODE, true));
        }
        // Non-V1 controllers need no power-on command, so they report success without touching
        // hardware.
        return true;
    }

    /**
     * Any unlisted state maps to an empty color.
     */
    private String getConfiguredColor(int state) {
        switch (state) {
            case FREE:
                return freeColor;
            case BUSY:
                return busyColor;
            case EMPLOYING:
                return employingColor;
            case OFFLINE:
                return offlineColor;
            default:
                return "";
        }
    }

    private void logDecision(String source, HardwareProfile profile, int state,
                             LedColorMapper.Mapping mapping, String acceptedColor,
                             String result, String reason) {
        // A null source logs as "unknown", and characters outside letters, digits, '_', '.' and
        // '-' become '_', so "sync job" logs as "sync_job".
        String safeSource = source == null ? "unknown" : source.replaceAll("[^A-Za-z0-9_.-]", "_");
        LogUtil.i(TAG, "source=" + safeSource
                + " profile=" + profile.getProfileId()
                + " controller=" + profile.getLedControllerType()
                + " state=" + getStateName(state)
                + " configuredColor=" + mapping.getProtocolColor()
                + " mappedPhysicalColor=" + mapping.getPhysicalColor()
                + " commandAcceptedColor="
                + (profile.getLedControllerType() == HardwareProfile.LedControllerType.V1_RING_SYSFS
                ? v1CommandState.getAcceptedColor() : acceptedColor)
                + " physicalConfirmed="
                + (profile.getLedControllerType() != HardwareProfile.LedControllerType.V1_RING_SYSFS
                && hardwareStateKnown)
                + " result=" + result
                + (reason.length() == 0 ? "" : " reason=" + reason)
                + (profile.hasLedController() ? "" : " identity=" + profile.getSafeIdentitySummary()));
    }

    /**
     * After key K fails three times in a row, failedDecisionAttempts is 3, 3 < 3 is false, and K
     * is blocked; any other key is still allowed.
     */
    private boolean allowHardwareAttempt(String decisionKey) {
        return !decisionKey.equals(failedDecisionKey)
                || failedDecisionAttempts < MAX_HARDWARE_ATTEMPTS;
    }

    /**
     * Counts consecutive failures of one key only; a failure under a different key restarts the
     * count at 1.
     */
    private void recordHardwareFailure(String decisionKey) {
        if (decisionKey.equals(failedDecisionKey)) {
            failedDecisionAttempts++;
        } else {
            failedDecisionKey = decisionKey;
            failedDecisionAttempts = 1;
        }
    }

    private void clearHardwareFailure() {
        failedDecisionKey = "";
        failedDecisionAttempts = 0;
    }

    /**
     * After a failure the suffix reads like " attempt=2/3".
     */
    private String retrySuffix(boolean applied) {
        if (applied) {
            return "";
        }
        return " attempt=" + failedDecisionAttempts + "/" + MAX_HARDWARE_ATTEMPTS;
    }

    private void init() {
        SharedPreferences sharedPreferences = MyApplication.application.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        busyColor=sharedPreferences.getString("busycolor", "");
        freeColor=sharedPreferences.getString("freecolor", "");
        employingColor=sharedPreferences.getString("employingColor", "");
        offlineColor=sharedPreferences.getString("offlineColor", "");
    }

    private String getStateName(int state) {
        switch (state) {
            case FREE: return "free";
            case BUSY: return "busy";
            case EMPLOYING: return "employing";
            case OFFLINE: return "offline";
            // turnOnOrOff logs with state -1, which falls through to "power".
            default: return "power";
        }
    }
}
