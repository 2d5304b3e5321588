/*
 * Sorts the running device into one of a few fixed hardware profiles by searching the build
 * display string, and records each profile's LED controller type, generation, zone count and color
 * count. current() passes the platform Build fields to detect(). detect() keeps all seven strings
 * in an Identity for a sanitized summary, but the profile depends only on the display value.
 * Instances are immutable, and each call builds a new one. A device that matches nothing gets
 * UNKNOWN, no controller and zero counts.
 */
package com.fendazo.boardroom.utils.hardware;

import android.os.Build;

import com.fendazo.boardroom.utils.DeviceUtil;

import java.util.Locale;

public final class HardwareProfile {
    public enum ProfileId {
        WA1022,
        WA1032,
        LCSF_OPM_1024,
        UNKNOWN
    }

    public enum LedControllerType {
        V1_RING_SYSFS,
        V2_DUAL_ZONE_JNI,
        V3_RGB_GPIO,
        NONE
    }

    private final ProfileId profileId;
    private final LedControllerType ledControllerType;
    private final DeviceUtil.PV legacyGeneration;
    /**
     * Set to 1 for every recognized profile and 0 for UNKNOWN.
     */
    private final int logicalZoneCount;
    /**
     * Set to 16 for both WA profiles through V1_MAX_COLORS, 8 for LCSF_OPM_1024 and 0 otherwise.
     * These match the sizes LedColorMapper reports for the V1 and V3 tables.
     */
    private final int supportedProtocolColorCount;
    private final Identity identity;

    private HardwareProfile(ProfileId profileId,
                            LedControllerType ledControllerType,
                            DeviceUtil.PV legacyGeneration,
                            int logicalZoneCount,
                            int supportedProtocolColorCount,
                            Identity identity) {
        this.profileId = profileId;
        this.ledControllerType = ledControllerType;
        this.legacyGeneration = legacyGeneration;
        this.logicalZoneCount = logicalZoneCount;
        this.supportedProtocolColorCount = supportedProtocolColorCount;
        this.identity = identity;
    }

    /**
     * Reads the platform build constants. detect can take any strings, so the profile chosen does
     * not depend on the platform.
     */
    public static HardwareProfile current() {
        return detect(
                Build.DISPLAY,
                Build.BRAND,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.PRODUCT,
                Build.DEVICE,
                Build.HARDWARE
        );
    }

    /**
     * Checks run in order and the first match wins. A display of "Build WA1022-X" lowercases to
     * text containing "wa1022" and yields WA1022. Matching ignores case but not punctuation, so
     * "LCSF-OPM-1024" does not contain "lcsfopm1024" and falls through to UNKNOWN. A null display
     * normalizes to empty and also gives UNKNOWN.
     */
    public static HardwareProfile detect(String display, String brand, String manufacturer,
                                         String model, String product, String device,
                                         String hardware) {
        // Identity is built from the raw arguments before normalization, so the summary reflects
        // the values as given.
        Identity identity = new Identity(display, brand, manufacturer, model, product, device, hardware);
        String normalizedDisplay = normalize(display);

        if (normalizedDisplay.contains("wa1022")) {
            return new HardwareProfile(ProfileId.WA1022,
                    LedControllerType.V1_RING_SYSFS,
                    DeviceUtil.PV.V1,
                    1,
                    V1_MAX_COLORS,
                    identity);
        }
        // Uses the same controller, generation and counts as WA1022; only the profile id differs.
        if (normalizedDisplay.contains("wa1032")) {
            return new HardwareProfile(ProfileId.WA1032,
                    LedControllerType.V1_RING_SYSFS,
                    DeviceUtil.PV.V1,
                    1,
                    V1_MAX_COLORS,
                    identity);
        }
        if (normalizedDisplay.contains("lcsfopm1024")) {
            return new HardwareProfile(ProfileId.LCSF_OPM_1024,
                    LedControllerType.V3_RGB_GPIO,
                    DeviceUtil.PV.V3,
                    1,
                    8,
                    identity);
        }
        // The fallback has no LED controller, so hasLedController() returns false and both counts
        // are zero.
        return new HardwareProfile(ProfileId.UNKNOWN,
                LedControllerType.NONE,
                DeviceUtil.PV.UNKNOWN,
                0,
                0,
                identity);
    }

    public ProfileId getProfileId() {
        return profileId;
    }

    public LedControllerType getLedControllerType() {
        return ledControllerType;
    }

    public DeviceUtil.PV getLegacyGeneration() {
        return legacyGeneration;
    }

    public int getLogicalZoneCount() {
        return logicalZoneCount;
    }

    public int getSupportedProtocolColorCount() {
        return supportedProtocolColorCount;
    }

    /**
     * Returns false only for UNKNOWN, because every matched profile sets a controller type other
     * than NONE.
     */
    public boolean hasLedController() {
        return ledControllerType != LedControllerType.NONE;
    }

    /**
     * Returns the sanitized key=value list built by Identity, not the raw strings.
     */
    public String getSafeIdentitySummary() {
        return identity.safeSummary();
    }

    /**
     * Null becomes empty so the contains() checks need no null test. Locale.US keeps lowercasing
     * independent of the device locale.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.US);
    }

    private static final int V1_MAX_COLORS = 16;

    /**
     * Stores the raw build strings only for summarizing. The profile is decided from the display
     * argument, not from these fields.
     */
    private static final class Identity {
        private final String display;
        private final String brand;
        private final String manufacturer;
        private final String model;
        private final String product;
        private final String device;
        private final String hardware;

        private Identity(String display, String brand, String manufacturer, String model,
                         String product, String device, String hardware) {
            this.display = display;
            this.brand = brand;
            this.manufacturer = manufacturer;
            this.model = model;
            this.product = product;
            this.device = device;
            this.hardware = hardware;
        }

        private String safeSummary() {
            return "display=" + safe(display) +
                    ",brand=" + safe(brand) +
                    ",manufacturer=" + safe(manufacturer) +
                    ",model=" + safe(model) +
                    ",product=" + safe(product) +
                    ",device=" + safe(device) +
                    ",hardware=" + safe(hardware);
        }

        /**
         * Null or empty becomes "missing". Any character other than letters, digits, dot,
         * underscore or hyphen becomes "_", and the result is cut to 120 characters. For example,
         * "Acme Board 2" becomes "Acme_Board_2".
         */
        private static String safe(String value) {
            if (value == null || value.length() == 0) {
                return "missing";
            }
            String clean = value.replaceAll("[^A-Za-z0-9._-]", "_");
            return clean.length() > 120 ? clean.substring(0, 120) : clean;
        }
    }
}
