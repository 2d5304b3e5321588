/*
 * Keeps one in-memory room payload and one resources (pad) payload for the device's current
 * binding, which is the trimmed address and roomId from the "Setting" preferences. Once both
 * payloads have arrived live, it persists them as a versioned JSON snapshot. All mutable static
 * state is guarded by LOCK, and prepare or invalidateForBindingChange clear memory, the readiness
 * barrier and LoopDataCache when the binding changes. acceptRoom and acceptPad record incoming
 * data and may persist it, and publishIfReady posts events only once the cache holds a usable room
 * and style. When memory is not ready, restoreIfNeeded re-applies a stored snapshot through
 * DataParse.
 */
package com.fendazo.boardroom.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendazo.boardroom.loopservice.modle.DataParse;
import com.fendazo.boardroom.roomstatus.model.RoomStatus;
import com.fendazo.boardroom.utils.events.NewChangeStyleEvent;
import com.fendazo.boardroom.utils.events.NewLoopDataEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public final class RoomDataSnapshotStore {

    /**
     * Source tags passed to acceptRoom and acceptPad. Only a pair where both sides are SOURCE_LIVE
     * is written to the snapshot, and restoreIfNeeded replays stored data under SOURCE_SNAPSHOT.
     */
    public static final String SOURCE_LIVE = "LIVE";
    public static final String SOURCE_SNAPSHOT = "SNAPSHOT";
    public static final String SOURCE_NONE = "NONE";

    /**
     * Preferences key for the serialized SnapshotEnvelope. A stored envelope whose schemaVersion
     * differs from SCHEMA_VERSION is rejected as snapshot-version-invalid.
     */
    static final String SNAPSHOT_KEY = "roomDataSnapshotV1";
    static final int SCHEMA_VERSION = 1;

    /**
     * Guards every static field below, and each public method that reads or changes them takes it.
     * Java monitors are reentrant, so restoreIfNeeded can call prepare while already holding it.
     */
    private static final Object LOCK = new Object();
    private static final Gson GSON = new Gson();
    private static final RoomDataReadinessBarrier READINESS = new RoomDataReadinessBarrier();

    /**
     * Binding string (address, newline, roomId) that the in-memory state belongs to. It starts
     * empty, and a computed binding always contains the newline, so the first prepare call always
     * takes the reset path.
     */
    private static String activeBinding = "";
    private static String roomPayload = "";
    private static String padPayload = "";
    private static String roomSource = SOURCE_NONE;
    private static String padSource = SOURCE_NONE;
    /**
     * Wall-clock times of the latest accepted room and resources payloads, reported to
     * diagnostics; zero means nothing has arrived since the last clear.
     */
    private static long roomArrivalMs = 0L;
    private static long resourcesArrivalMs = 0L;

    private RoomDataSnapshotStore() {
    }

    /**
     * Result of a single payload check. reason is "ok" or a short failure code, and style is the
     * parsed resources style (1 to 15), or 0 for room checks and for failures.
     */
    public static final class Validation {
        public final boolean valid;
        public final String reason;
        public final int style;

        private Validation(boolean valid, String reason, int style) {
            this.valid = valid;
            this.reason = reason;
            this.style = style;
        }

        static Validation ok(int style) {
            return new Validation(true, "ok", style);
        }

        static Validation fail(String reason) {
            return new Validation(false, reason, 0);
        }
    }

    /**
     * Result of checking a stored envelope: on success it carries both payloads ready to re-apply,
     * and on failure both are empty strings.
     */
    public static final class SnapshotValidation {
        public final boolean valid;
        public final String reason;
        public final String roomPayload;
        public final String padPayload;

        private SnapshotValidation(boolean valid, String reason, String roomPayload, String padPayload) {
            this.valid = valid;
            this.reason = reason;
            this.roomPayload = roomPayload;
            this.padPayload = padPayload;
        }

        static SnapshotValidation ok(String roomPayload, String padPayload) {
            return new SnapshotValidation(true, "ok", roomPayload, padPayload);
        }

        static SnapshotValidation fail(String reason) {
            return new SnapshotValidation(false, reason, "", "");
        }
    }

    /**
     * Gson-mapped shape of the persisted snapshot. A missing schemaVersion deserializes to 0 and
     * so fails the version check, and address and roomId are stored trimmed to match how they are
     * compared.
     */
    private static final class SnapshotEnvelope {
        int schemaVersion;
        String address;
        String roomId;
        String roomPayload;
        String padPayload;
        long savedAt;
    }

    /**
     * Accepts a room payload only if it parses to an object with a meetingRoom object (key matched
     * case-insensitively) that does not ask to rebind. That object also needs a non-blank string
     * Name and a Sections array whose elements are all objects; an empty Sections array passes.
     * Any parse or type exception becomes room-json-invalid.
     */
    public static Validation validateRoomPayload(String raw) {
        if (raw == null || raw.trim().length() == 0) {
            return Validation.fail("room-empty");
        }
        try {
            JsonElement rootElement = new JsonParser().parse(raw);
            if (!rootElement.isJsonObject()) {
                return Validation.fail("room-root-not-object");
            }
            JsonObject root = rootElement.getAsJsonObject();
            JsonElement meetingRoomElement = getIgnoreCase(root, "meetingRoom");
            if (meetingRoomElement == null || !meetingRoomElement.isJsonObject()) {
                return Validation.fail("meetingRoom-missing-or-invalid");
            }
            JsonObject meetingRoom = meetingRoomElement.getAsJsonObject();
            // Only a boolean true rejects the payload; a missing key, false, or a non-boolean such
            // as the string "true" is ignored.
            JsonElement rebindElement = getIgnoreCase(meetingRoom, "shouldRebind");
            if (rebindElement != null && rebindElement.isJsonPrimitive()
                    && rebindElement.getAsJsonPrimitive().isBoolean()
                    && rebindElement.getAsBoolean()) {
                return Validation.fail("room-rebind-request");
            }
            JsonElement nameElement = getIgnoreCase(meetingRoom, "Name");
            if (nameElement == null || !nameElement.isJsonPrimitive()
                    || !nameElement.getAsJsonPrimitive().isString()
                    || nameElement.getAsString().trim().length() == 0) {
                return Validation.fail("room-name-missing-or-invalid");
            }
            JsonElement sectionsElement = getIgnoreCase(meetingRoom, "Sections");
            if (sectionsElement == null || !sectionsElement.isJsonArray()) {
                return Validation.fail("room-sections-missing-or-invalid");
            }
            for (JsonElement section : sectionsElement.getAsJsonArray()) {
                if (section == null || !section.isJsonObject()) {
                    return Validation.fail("room-section-not-object");
                }
            }
            return Validation.ok(0);
        } catch (Exception e) {
            return Validation.fail("room-json-invalid");
        }
    }

    public static Validation validatePadPayload(String raw) {
        if (raw == null || raw.trim().length() == 0) {
            return Validation.fail("resources-empty");
        }
        try {
            JsonElement rootElement = new JsonParser().parse(raw);
            if (!rootElement.isJsonObject()) {
                return Validation.fail("resources-root-not-object");
            }
            JsonElement styleElement = getIgnoreCase(rootElement.getAsJsonObject(), "Style");
            if (styleElement == null || !styleElement.isJsonPrimitive()) {
                return Validation.fail("resources-style-missing-or-invalid");
            }
            // getAsString lets both the number 3 and the string "3" give style 3. A value such as
            // 3.5 or true makes parseInt throw, which the catch reports as resources-json-invalid
            // rather than out-of-range.
            int style = Integer.parseInt(styleElement.getAsString());
            if (style < 1 || style > 15) {
                return Validation.fail("resources-style-out-of-range");
            }
            return Validation.ok(style);
        } catch (Exception e) {
            return Validation.fail("resources-json-invalid");
        }
    }

    /**
     * Checks, in order, the envelope version, then that its address and roomId equal the given
     * ones after trimming (null counts as empty), then both payloads. Both payload checks always
     * run so the reason names both, e.g. snapshot-content-invalid-ok-resources-style-out-of-range
     * when only the style is bad.
     */
    public static SnapshotValidation validateSnapshotForBinding(String rawEnvelope, String address, String roomId) {
        if (rawEnvelope == null || rawEnvelope.trim().length() == 0) {
            return SnapshotValidation.fail("snapshot-missing");
        }
        try {
            SnapshotEnvelope envelope = GSON.fromJson(rawEnvelope, SnapshotEnvelope.class);
            if (envelope == null || envelope.schemaVersion != SCHEMA_VERSION) {
                return SnapshotValidation.fail("snapshot-version-invalid");
            }
            if (!safe(address).equals(safe(envelope.address)) || !safe(roomId).equals(safe(envelope.roomId))) {
                return SnapshotValidation.fail("snapshot-binding-mismatch");
            }
            Validation roomValidation = validateRoomPayload(envelope.roomPayload);
            Validation padValidation = validatePadPayload(envelope.padPayload);
            if (!roomValidation.valid || !padValidation.valid) {
                return SnapshotValidation.fail("snapshot-content-invalid-" + roomValidation.reason + "-" + padValidation.reason);
            }
            return SnapshotValidation.ok(envelope.roomPayload, envelope.padPayload);
        } catch (Exception e) {
            return SnapshotValidation.fail("snapshot-corrupt");
        }
    }

    /**
     * Resets memory, readiness, the LoopDataCache room, style and images, and the resource image
     * store only when the stored binding differs from activeBinding. A repeated call with an
     * unchanged binding leaves everything as it is.
     */
    public static void prepare(Context context, String reason) {
        synchronized (LOCK) {
            String binding = currentBinding(context);
            if (!binding.equals(activeBinding)) {
                // clearMemoryState resets the barrier under the old binding; assigning
                // activeBinding and resetting again afterwards ties readiness to the new one.
                clearMemoryState();
                activeBinding = binding;
                READINESS.reset(binding);
                LoopDataCache cache = LoopDataCache.getInstance();
                cache.setCacheRoom(null);
                cache.setStyle(0);
                cache.clearResourceImages();
                ReliableResourceImageStore.onBindingChanged(context);
                PresetRecoveryDiagnostics.snapshot(context, false, "binding-changed-" + reason);
            }
        }
    }

    /**
     * Same reset as prepare but unconditional, so it also applies when the stored address and
     * roomId read the same as before.
     */
    public static void invalidateForBindingChange(Context context, String reason) {
        synchronized (LOCK) {
            clearMemoryState();
            activeBinding = currentBinding(context);
            READINESS.reset(activeBinding);
            LoopDataCache cache = LoopDataCache.getInstance();
            cache.setCacheRoom(null);
            cache.setStyle(0);
            cache.clearResourceImages();
            ReliableResourceImageStore.onBindingChanged(context);
            PresetRecoveryDiagnostics.snapshot(context, false, "binding-invalidated-" + reason);
        }
    }

    /**
     * Stores the raw room payload and its source, marks the room half ready for the active
     * binding, stamps the arrival time and then tries to persist. Persistence only happens if
     * LoopDataCache already holds a valid room and style, since persistIfCompleteLivePair checks
     * isReadyLocked.
     */
    public static void acceptRoom(Context context, String rawRoomStatus, String source) {
        synchronized (LOCK) {
            roomPayload = rawRoomStatus;
            roomSource = source;
            READINESS.acceptRoom(activeBinding);
            roomArrivalMs = System.currentTimeMillis();
            persistIfCompleteLivePair(context);
            PresetRecoveryDiagnostics.data(context, "Room", source,
                    LoopDataCache.getInstance().getStyle(), roomArrivalMs, resourcesArrivalMs);
        }
    }

    /**
     * Resources counterpart of acceptRoom. The style argument only goes to diagnostics, while
     * readiness and persistence read the style from LoopDataCache.
     */
    public static void acceptPad(Context context, String rawPadInfo, String source, int style) {
        synchronized (LOCK) {
            padPayload = rawPadInfo;
            padSource = source;
            READINESS.acceptResources(activeBinding);
            resourcesArrivalMs = System.currentTimeMillis();
            persistIfCompleteLivePair(context);
            PresetRecoveryDiagnostics.data(context, "Resources", source,
                    style, roomArrivalMs, resourcesArrivalMs);
        }
    }

    /**
     * Posts NewLoopDataEvent and then a NewChangeStyleEvent carrying the cached style, only when
     * isReadyLocked passes. Both posts happen while LOCK is held.
     */
    public static void publishIfReady(Context context) {
        synchronized (LOCK) {
            if (!isReadyLocked(context)) {
                return;
            }
            EventBus.getDefault().post(new NewLoopDataEvent());
            NewChangeStyleEvent styleEvent = new NewChangeStyleEvent();
            styleEvent.setStyle(LoopDataCache.getInstance().getStyle());
            EventBus.getDefault().post(styleEvent);
        }
    }

    public static boolean isReady(Context context) {
        synchronized (LOCK) {
            return isReadyLocked(context);
        }
    }

    /**
     * Returns true at once if memory is already ready for the current binding after prepare.
     * Otherwise it reads the stored envelope, validates it against the trimmed stored address and
     * roomId, clears memory and re-applies both payloads through DataParse as SOURCE_SNAPSHOT. The
     * result is true only if both applies succeed and the store is then ready. Each outcome is
     * reported with a reason such as snapshot-missing-<reason> or snapshot-restored-<reason>.
     */
    public static boolean restoreIfNeeded(Context context, Handler runOnUi, String reason) {
        synchronized (LOCK) {
            prepare(context, reason);
            if (isReadyLocked(context)) {
                PresetRecoveryDiagnostics.snapshot(context, true, "memory-ready-" + reason);
                return true;
            }
            SharedPreferences sp = settings(context);
            String rawEnvelope = sp.getString(SNAPSHOT_KEY, "");
            if (rawEnvelope.length() == 0) {
                PresetRecoveryDiagnostics.snapshot(context, false, "snapshot-missing-" + reason);
                return false;
            }
            try {
                SnapshotValidation validation = validateSnapshotForBinding(rawEnvelope,
                        sp.getString("address", "").trim(),
                        sp.getString("roomId", "").trim());
                if (!validation.valid) {
                    PresetRecoveryDiagnostics.snapshot(context, false, validation.reason);
                    return false;
                }
                // Memory is cleared only after the envelope has passed validation, so a rejected
                // snapshot leaves existing partial data in place.
                clearMemoryState();
                activeBinding = currentBinding(context);
                READINESS.reset(activeBinding);
                boolean roomApplied = DataParse.applyRoomStatus(context, validation.roomPayload, runOnUi, SOURCE_SNAPSHOT);
                boolean padApplied = DataParse.applyPadInfo(context, validation.padPayload, runOnUi, SOURCE_SNAPSHOT);
                // Both apply calls above always run, even when the room apply fails, because their
                // results are combined only here.
                boolean restored = roomApplied && padApplied && isReadyLocked(context);
                PresetRecoveryDiagnostics.snapshot(context, restored,
                        restored ? "snapshot-restored-" + reason : "snapshot-apply-failed");
                return restored;
            } catch (Exception e) {
                PresetRecoveryDiagnostics.exception(context, "snapshot-restore", e);
                PresetRecoveryDiagnostics.snapshot(context, false, "snapshot-corrupt");
                return false;
            }
        }
    }

    /**
     * Ready means the barrier is ready for the stored binding and that binding is still
     * activeBinding. LoopDataCache must also hold a room with a non-blank name, non-null sections
     * and a style from 1 to 15. Callers must hold LOCK.
     */
    private static boolean isReadyLocked(Context context) {
        if (!READINESS.isReady(currentBinding(context)) || !currentBinding(context).equals(activeBinding)) {
            return false;
        }
        LoopDataCache cache = LoopDataCache.getInstance();
        RoomStatus room = cache.getCacheRoom();
        return room != null
                && room.getName().trim().length() > 0
                && room.getSections() != null
                && cache.getStyle() >= 1
                && cache.getStyle() <= 15;
    }

    /**
     * Writes the current pair only when the barrier is ready, both halves came from SOURCE_LIVE
     * and the cache passes isReadyLocked. A pair where either side was accepted as SOURCE_SNAPSHOT
     * is never written back. commit() writes synchronously, and its boolean result picks the
     * diagnostic reason.
     */
    private static void persistIfCompleteLivePair(Context context) {
        if (!READINESS.isReady(activeBinding) || !SOURCE_LIVE.equals(roomSource) || !SOURCE_LIVE.equals(padSource)) {
            return;
        }
        if (!isReadyLocked(context)) {
            return;
        }
        SharedPreferences sp = settings(context);
        SnapshotEnvelope envelope = new SnapshotEnvelope();
        envelope.schemaVersion = SCHEMA_VERSION;
        envelope.address = sp.getString("address", "").trim();
        envelope.roomId = sp.getString("roomId", "").trim();
        envelope.roomPayload = roomPayload;
        envelope.padPayload = padPayload;
        envelope.savedAt = System.currentTimeMillis();
        boolean committed = sp.edit().putString(SNAPSHOT_KEY, GSON.toJson(envelope)).commit();
        PresetRecoveryDiagnostics.snapshot(context, committed,
                committed ? "snapshot-persisted" : "snapshot-persist-failed");
    }

    /**
     * Drops both payloads, sources and arrival times; callers then assign activeBinding and reset
     * the barrier again.
     */
    private static void clearMemoryState() {
        roomPayload = "";
        padPayload = "";
        roomSource = SOURCE_NONE;
        padSource = SOURCE_NONE;
        READINESS.reset(activeBinding);
        roomArrivalMs = 0L;
        resourcesArrivalMs = 0L;
    }

    /**
     * Address and roomId are trimmed and joined with a newline, so " a " and "a" give the same
     * binding and empty preferences give a lone newline.
     */
    private static String currentBinding(Context context) {
        SharedPreferences sp = settings(context);
        return sp.getString("address", "").trim()
                + "\n"
                + sp.getString("roomId", "").trim();
    }

    private static SharedPreferences settings(Context context) {
        return context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
    }

    /**
     * Prefers an exact key match; otherwise it returns the first case-insensitive match in the
     * object's entry order. For example, if "name" and "NAME" are both present but "Name" is not,
     * whichever is listed first wins.
     */
    private static JsonElement getIgnoreCase(JsonObject object, String key) {
        JsonElement exact = object.get(key);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Null-tolerant trim used for binding comparison, so a null envelope field equals an empty
     * preference.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
